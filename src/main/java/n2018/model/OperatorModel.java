/*
 * Describes one mobile operator entry and, through lst, a list of such entries. It also builds the
 * small request forms for operator mode, search, paging and choosing an operator. Name and id come
 * back with double quotes removed. The state and type strings are turned into indexes into
 * string-array resources for display.
 */
package n2018.model;

import android.content.Context;
import android.text.TextUtils;

import com.service.BaseModel;
import com.sydalia.cn.nubia.m3z.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OperatorModel extends BaseModel  implements Serializable {

    private static final long serialVersionUID = 24001L;
    public String mode; // 模式，0自动 1手动
    public String state; 	// 2 表示已选中
    public String name; 	// 运营商名称
    public String type;
    public String id; 		// 运营商id
    public String count;
    /**
     * The constructor makes this non-null, so copy can clear and refill it without a null check.
     */
    public List<OperatorModel> lst = null;

    public OperatorModel() {
        lst = new ArrayList<OperatorModel>();
    }

    public String getName() {
    	return TextUtils.isEmpty(name) ? null : name.replace("\"", "");
    }
    
    public String getId() {
    	return TextUtils.isEmpty(id) ? null : id.replace("\"", "");
    }

    public boolean isAuto() {
        return mode.equals("0");
    }

    public int getCount() {
        return stringToInteger(count);
    }

    /**
     * An empty state gives null. Otherwise its integer value indexes
     * operator_search_result_states, so it must be within that array's range; getType works the
     * same way with its own array.
     */
    public String getState(Context context) {
        return TextUtils.isEmpty(state) ? null : context.getResources().getStringArray(R.array.operator_search_result_states)[stringToInteger(state)];
    }

    public String getType(Context context) {
        return TextUtils.isEmpty(type) ? null : context.getResources().getStringArray(R.array.operator_search_result_types)[stringToInteger(type)];
    }

    public boolean isChoosed() {
        return !TextUtils.isEmpty(state) && state.equals("2");
    }
    
    /**
     * Builds five random entries named name0 to name4 with ids 46000 to 46004. (int)(Math.random()
     * * 3 + 0.5) yields 0 to 3, with 0 and 3 half as likely as 1 and 2. The type uses 6 and so
     * yields 0 to 6.
     */
    public static List<OperatorModel> getTest() {
    	List<OperatorModel> data = new ArrayList<OperatorModel>();
    	for (int i = 0; i < 5; i++) {
    		OperatorModel o = new OperatorModel();
			o.state = String.valueOf((int) (Math.random() * 3 + 0.5));
	    	o.name = "name" + i;
	    	o.type = String.valueOf((int) (Math.random() * 6 + 0.5));
	    	o.id = "4600" + i;
	    	data.add(o);
		}
    	return data;
    }
    
    public static Map<String, String> getPageForm(int page) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("page", String.valueOf(page));
        return data;
    }
    
    public static Map<String, String> getAutoForm() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("mode", "0");
        return data;
    }
    
    public static Map<String, String> getManualForm() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("mode", "1");
        return data;
    }
    
    public static Map<String, String> getSearchForm() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("start", "1");
        return data;
    }
    
    /**
     * Adds start=1 to the manual form, so the map holds mode=1 and start=1.
     */
    public static Map<String, String> getManualSearchForm() {
        Map<String, String> data = getManualForm();
        data.put("start", "1");
        return data;
    }
    
    /**
     * Joins the two values with a comma, so plmn "12345" and rat "2" send plmn=12345,2.
     */
    public static Map<String, String> getChooseoperatorForm(String plmn, String rat) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("plmn", plmn + "," + rat);
        return data;
    }
    
    /**
     * count is not copied. lst ends up holding the same element objects as m.lst, not copies of
     * them.
     */
    public void copy(OperatorModel m) {
        mode = m.mode;
        state = m.state;
        name = m.name;
        type = m.type;
        id = m.id;
        lst.clear();
        lst.addAll(m.lst);
    }

    @Override
    public String toString() {
        return "OperatorModel [mode=" + mode + ", state=" + state + ", name=" + name + ", type=" + type + ", id=" + id + ", lst=" + lst + "]";
    }
}
