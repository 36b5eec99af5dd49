/*
 * Host stand-in: form view. showForm opens a form from its metadata
 * (<formId>.properties: plug-in class and fields), or bare without one. The host's part and what
 * the screen shows are public here.
 */
package kd.bos.form;

import java.io.IOException;
import java.io.InputStream;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView implements IFormView {
    private final FormView parentView;
    private final FormShowParameter showParameter;
    private final Map<String, String> cache = new HashMap<>();
    private final Map<String, Object> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private AbstractFormDataModel model;
    private AbstractFormPlugin plugin;
    private FormView shownView;
    private ConfirmCallBackListener confirmListener;
    private String notification;
    private String lastOperation;
    private Object returnData;
    private boolean closed;

    public FormView(FormView parentView, FormShowParameter showParameter) {
        this.parentView = parentView;
        this.showParameter = showParameter;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownView = new FormView(this, parameter);
        Properties metadata = new Properties();
        try (InputStream in = FormView.class.getResourceAsStream("/" + parameter.getFormId() + ".properties")) {
            if (in == null) {
                return;
            }
            metadata.load(in);
            shownView.plugin = (AbstractFormPlugin) Class.forName(metadata.getProperty("plugin")).getDeclaredConstructor().newInstance();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot open form " + parameter.getFormId(), e);
        }
        shownView.model = new AbstractFormDataModel(parameter.getFormId(), metadata, shownView.plugin);
        shownView.plugin.setView(shownView);
        shownView.plugin.afterCreateNewData(new EventObject(shownView));
    }

    public FormView getShownView() {
        return shownView;
    }

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public String get(String key) {
                return cache.get(key);
            }
        };
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public FormView getParentView() {
        return parentView;
    }

    /**
     * Makes and keeps a number control for any key, an AmountEdit where the model reports an
     * amount field, while the platform gives the control the form defines.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> "amount".equals(model.getFieldType(k)) ? new AmountEdit() : new DecimalEdit());
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    /**
     * Prints the message and keeps only the listener, replacing any earlier one, while the
     * platform shows a dialog; answerConfirm here plays the user's reply.
     */
    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        System.out.println("confirm: " + message);
        confirmListener = listener;
    }

    /** The user answers the open confirmation. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirmListener;
        confirmListener = null;
        plugin.confirmCallBack(new MessageBoxClosedEvent(listener.getCallBackId(), result));
    }

    /**
     * Shown the same as a tip here, while the platform shows an error notification in its error
     * style.
     */
    @Override
    public void showErrorNotification(String message) {
        showTipNotification(message);
    }

    @Override
    public void showTipNotification(String message) {
        System.out.println("notification: " + message);
        notification = message;
    }

    public String getNotification() {
        return notification;
    }

    @Override
    public void updateView(String key) {
        // no client screen to push values to
    }

    @Override
    public void invokeOperation(String operateKey) {
        lastOperation = operateKey;
        if (plugin == null) {
            return;
        }
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate(operateKey));
        plugin.beforeDoOperation(args);
        if (!args.isCancel()) {
            plugin.afterDoOperation(new AfterDoOperationEventArgs(operateKey));
        }
    }

    public String getLastOperation() {
        return lastOperation;
    }

    @Override
    public void sendFormAction(IFormView view) {
        // no client queue to flush
    }

    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /**
     * Calls the parent plug-in's closedCallBack at once, on this thread, with whatever
     * returnDataToParent last stored.
     */
    @Override
    public void close() {
        closed = true;
        CloseCallBack closeCallBack = showParameter.getCloseCallBack();
        if (closeCallBack != null) {
            closeCallBack.getPlugin().closedCallBack(new ClosedCallBackEvent(closeCallBack.getActionId(), returnData));
        }
    }

    public boolean isClosed() {
        return closed;
    }
}
