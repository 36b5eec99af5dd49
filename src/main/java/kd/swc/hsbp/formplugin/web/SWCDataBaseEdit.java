package kd.swc.hsbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Base of the payroll forms' edit plug-ins; the host binds it to its view and raises its events.
 */
public class SWCDataBaseEdit extends AbstractFormPlugin {
}
