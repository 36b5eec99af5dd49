/* Host stand-in: form view, as the plug-in and the own code call it. */
package kd.bos.form;

import kd.bos.entity.datamodel.AbstractFormDataModel;

public interface IFormView {
    AbstractFormDataModel getModel();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    IFormView getParentView();

    <T> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void updateView(String key);

    void invokeOperation(String operateKey);

    void sendFormAction(IFormView view);

    void showForm(FormShowParameter parameter);

    void close();
}
