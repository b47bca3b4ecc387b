/*
 * Holds an expression's id, value, integer operator and two operand strings. After construction,
 * only the value can be changed, through SetValue.
 */
package renvolia.mobile.app.ui.component;

class Expression
{
    String _id;
    String _value;
    int _operator;
    String _leftOperand;
    String _rightOperand;


    public Expression(String id, String value, int op, String lhs, String rhs)
    {
        _id= id;
        _value= value;
        _operator= op;
        _leftOperand= lhs;
        _rightOperand= rhs;
    }

    public void SetValue(String val)
    {
        _value= val;
    }

}
