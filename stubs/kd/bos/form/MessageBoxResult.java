/* Host stand-in: confirmation answers. */
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
