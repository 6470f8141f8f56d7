/*
 * Holds the roaming permission string and reports roaming as off when it converts to 0.
 */
package n2018.model;

import com.service.BaseModel;

public final class RoamModel extends BaseModel {
    public String roam; // 0 ： 不允许 ； 1 ：允许

    /**
     * 是否关闭了漫游
     */
    public boolean isRoamingOff() {
        return stringToInteger(roam) == 0;
    }

    @Override
    public String toString() {
        return "RoamModel [roam=" + roam + "]";
    }
}
