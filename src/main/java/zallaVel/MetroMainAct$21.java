/*
 * Wraps the activity's refreshMenuState in a Runnable so it can be scheduled instead of called
 * directly.
 */
package zallaVel;

// 刷新界面显示连接的wifi以及连接的设备信息
final class MetroMainAct$21 implements Runnable {
    final MetroMainAct activity;

    MetroMainAct$21(MetroMainAct activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.refreshMenuState();
    }
}
