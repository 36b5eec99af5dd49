/* Host stand-in: amount field control. */
package kd.bos.form.field;

public class AmountEdit extends DecimalEdit {
}
