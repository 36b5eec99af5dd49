/* Host stand-in: click listener; nothing here is clicked, so it has no members. */
package kd.bos.form.control.events;

public interface ClickListener {
}
