/* Host stand-in: number field control; it keeps whether input is required. */
package kd.bos.form.field;

public class DecimalEdit {
    private boolean mustInput;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
