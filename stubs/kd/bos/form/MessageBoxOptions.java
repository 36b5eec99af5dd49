/* Host stand-in: confirmation buttons. */
package kd.bos.form;

public enum MessageBoxOptions {
    OKCancel
}
