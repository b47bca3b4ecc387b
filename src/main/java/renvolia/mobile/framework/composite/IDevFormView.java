/*
 * Extends the composite contract with form building. Controls are created one by one with their
 * type, label, editability and options, grouped under section headers, and then filled, read,
 * reset or removed by name. Values may be text or bytes, and errors are shown against a control
 * id.
 */
package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.IntRange;
import renvolia.mobile.framework.serialization.DAOInstanceData;

public interface IDevFormView extends IDevComposite  
{
    /**
     * Each control carries its own rules: a required flag, a maximum length, enum options, an
     * integer range, a date option and a regex pattern, plus sync ids and a multiline flag.
     */
    public void createControl(String controlName, int controlType, String controlLabel, boolean dataBound, boolean editable, boolean required, int length, EnumOption[] optionList, IntRange intRange, int[] syncIds, boolean multiline, String dateOption, String regex);
    public void createSectionHeader(String header);
    public void addActionPanel();
    
    public void setValue(String controlName, String value);
    public String getValue(String controlName);
    public boolean removeField(String fieldName,String panelName);
    
    public void setFirstFieldStyle(String fieldName);
    public void setSectionHeader(String sectionName,String sectionHeader,String instruction);
      
    public void createControlForTitle(String title, boolean isEditable);
	public void createControlForTitleImage(String label,int controlType,int[] syncId, boolean dataBound);
	public void createControlForTitleFields();
	public void createCompositeHeader();
	public void setCompositeHeader(String title);
	public void resetValue(String controlName);
	public void setValue(String name,byte[] value);
	public void setValue(String name,byte[] value,int[]syncId,boolean visible);
    public void show();
    public void init(boolean isEditable, int mode,boolean hidePanels,boolean hideActions);
    public boolean validateEmail(String email);
    public void makeTitleHeaderVisible();
    public void setTrackColor(DAOInstanceData daoInstanceData,int propertyColorId);
    public void showError(String controlId,String message);
}
