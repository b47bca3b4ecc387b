/*
 * Holds the views and state kept for one field: its type, label view, input view, icon-wrapped
 * view, text data, section name, and the editable, title and useUIField flags. The constructor
 * stores its arguments as given.
 */
package renvolia.mobile.app.ui;

import android.view.View;

class FieldData {
    int type;
    View labelField;
    View field;
    View fieldWithIcon;
    boolean useUIField;
    String data;
    String fieldSection;
    boolean editable;
    boolean isTitleField;

    FieldData(int type, View labelField, View field, View fieldWithIcon, String data, boolean useUIField, boolean editable, boolean isTitleField, String section) {
        this.type = type;
        this.labelField = labelField;
        this.field = field;
        this.data = data;
        this.useUIField = useUIField;
        this.editable = editable;
        this.fieldWithIcon = fieldWithIcon;
        this.isTitleField = isTitleField;
        this.fieldSection = section;
    }
}
