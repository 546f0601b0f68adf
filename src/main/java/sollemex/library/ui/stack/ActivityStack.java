/*
 * Keeps a process-wide stack of weak references to every activity created after register is
 * called, with the newest at the head, so code can look up and finish screens by class. Entries
 * are added only by the onActivityCreated callback. Cleared, finishing or destroyed activities are
 * dropped lazily whenever a method walks the deque. Class matching looks at the activity's exact
 * class and, for a PopupActivity, at the exact class of its hosted fragment, so lookups and finish
 * calls can also target fragment screens. All state is static and unsynchronized and is meant to
 * be used from the UI thread.
 */
package sollemex.library.ui.stack;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.UiThread;

import sollemex.library.ui.base.BackPressHandler;
import sollemex.library.ui.base.PopupActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Self Activity Stack
 * 所有Activity将被包含到一个栈中。单位为Activity对象。
 * 如果Activity界面为PopupActivity，将查找内嵌的管道界面。
 *
 * @see BackPressHandler
 * <p>
 * Method:
 * <p>
 * anyMatch() : 确定是否有匹配的Activity或Fragment
 * <p>
 * findTopXXX() :查找第一个Activity或Fragment
 * findBottomXXX() :查找最后一个Activity或Fragment
 * <p>
 * finishAll() :结束所有Activity
 * finishUntil() :结束一直到某个指定的Fragment/Activity为止的所有Fragment/Activity
 * finishAbove() :结束上面的（ 在某个Activity上面的）所有Activity
 * finishFragmentsOf() :结束所有某个Fragment的实例
 * finishActivitiesOf() :结束所有某个的Activity
 */
@UiThread
public class ActivityStack {
    /**
     * The head holds the most recently created activity. Weak references stop the stack from
     * keeping closed activities in memory. 32 is only the starting capacity.
     */
    private static final ArrayDeque<WeakReference<Activity>> activityRefs =
            new ArrayDeque<WeakReference<Activity>>(32);

    /**
     * 添加一个开始进入栈的Activity
     *
     * @param activity
     */
    private static void push(Activity activity) {
        activityRefs.push(new WeakReference<Activity>(activity));
    }

    /**
     * 获取栈中Activity的数量
     */
    public static int getCount() {
        // Pruning first keeps finishing and destroyed activities out of the count.
        pruneDeadEntries();
        return activityRefs.size();
    }

    /**
     * 获取位于栈顶的Activity
     */
    public static Activity getTop() {
        pruneDeadEntries();
        return activityRefs.isEmpty() ? null : activityRefs.peek().get();
    }

    /**
     * 获取位于栈底的Activity
     */
    public static Activity getBottom() {
        pruneDeadEntries();
        return activityRefs.isEmpty() ? null : activityRefs.peekLast().get();
    }

    /**
     * 类型相同即可，不要求一模一样。
     * 支持类型查找
     * <p>
     * 识别Fragment
     *
     * @param target          Type
     * @param activity Activity
     */
    private static boolean matchesClass(Activity activity, Class<?> target) {
        // The comparison is by exact class, so subclasses of target do not match.
        if (activity.getClass() == target) return true;
        if (!(activity instanceof PopupActivity)) return false;
        PopupActivity popupActivity = (PopupActivity) activity;
        BackPressHandler backPressHandler = popupActivity.getFragment();
        return backPressHandler.getClass() == target;
    }

    /**
     * The iterator's direction decides whether the search starts at the top or the bottom. Invalid
     * entries are removed on the way, and the search stops at the first match, leaving entries
     * beyond it unpruned.
     */
    private static Activity findActivityIn(Class<?> target,
                                           Iterator<WeakReference<Activity>> iterator) {
        while (iterator.hasNext()) {
            WeakReference<Activity> ref = iterator.next();
            Activity activity = ref.get();
            if (isInvalid(activity)) {
                iterator.remove();
                continue;
            }
            if (matchesClass(activity, target)) {
                return activity;
            }
        }

        return null;
    }

    /**
     * Only PopupActivity entries are checked, by the exact class of their hosted fragment; a plain
     * activity of that class is never returned.
     */
    private static PopupActivity findPopupActivityIn(Class<?> fragmentType,
                                                     Iterator<WeakReference<Activity>> iterator) {
        while (iterator.hasNext()) {
            WeakReference<Activity> ref = iterator.next();
            Activity activity = ref.get();
            if (isInvalid(activity)) {
                iterator.remove();
                continue;
            }
            if ((activity instanceof PopupActivity)) {
                PopupActivity popupActivity = (PopupActivity) activity;
                BackPressHandler backPressHandler = popupActivity.getFragment();
                if (backPressHandler.getClass() == fragmentType) {
                    return popupActivity;
                }
            }
        }
        return null;
    }

    /**
     * 查找是否存在匹配规则的Activity
     *
     * @param ascending 是否按照从顶层到底层的顺序排查查找
     * @param predicate 判定是否符合条件
     */
    public static boolean anyMatch(boolean ascending, ActivityPredicate predicate) {
        // ascending starts at the head (newest) and runs to the oldest; the descending iterator
        // runs the other way.
        Iterator<WeakReference<Activity>> iterator = ascending ? activityRefs.iterator() : activityRefs.descendingIterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> ref = iterator.next();
            Activity activity = ref.get();
            if (isInvalid(activity)) {
                iterator.remove();
                continue;
            }
            if (predicate.matches(activity)) return true;
        }
        return false;
    }

    public static <A extends Activity> A findTopActivity(Class<A> activityType) {
        Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
        return (A) findActivityIn(activityType, iterator);
    }

    /**
     * "Top" means the most recently created PopupActivity hosting exactly fragmentType.
     */
    public static <F extends BackPressHandler> F findTopFragment(Class<F> fragmentType) {
        Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
        PopupActivity popupActivity = findPopupActivityIn(fragmentType, iterator);
        return popupActivity == null ? null : (F) popupActivity.getFragment();
    }

    public static <A extends Activity> A findBottomActivity(Class<A> activityType) {
        Iterator<WeakReference<Activity>> iterator = activityRefs.descendingIterator();
        return (A) findActivityIn(activityType, iterator);
    }

    public static <F extends BackPressHandler> F findBottomFragment(Class<F> fragmentType) {
        Iterator<WeakReference<Activity>> iterator = activityRefs.descendingIterator();
        PopupActivity popupActivity = findPopupActivityIn(fragmentType, iterator);
        return popupActivity == null ? null : (F) popupActivity.getFragment();
    }

    /**
     * Finishes every PopupActivity hosting exactly this fragment class and removes each one from
     * the stack right away.
     */
    public static void finishFragmentsOf(Class<? extends BackPressHandler> target) {
        Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> ref = iterator.next();
            Activity activity = ref.get();
            if (isInvalid(activity)) {
                iterator.remove();
                continue;
            }
            if (matchesClass(activity, target)) {
                activity.finish();
                iterator.remove();
            }
        }
    }

    /**
     * 结束上面的（ 在某个Activity上面的）所有Activity
     *
     * @param activity
     */
    public static void finishAbove(Activity activity) {
        // Pops from the head, finishing each live activity until it reaches the given one, which
        // is pushed back. Example: stack [C, B, A] with finishAbove(B) finishes C and leaves [B,
        // A]. If the activity is not in the stack, every live activity is finished and the stack
        // ends up empty.
        pruneDeadEntries();
        while (!activityRefs.isEmpty()) {
            WeakReference<Activity> ref = activityRefs.pop();
            Activity top = ref.get();
            // Cleared or already finishing entries are thrown away without another finish call.
            if (top == null) continue;
            if (top.isFinishing()) continue;
            if (top == activity) {
                activityRefs.push(ref);
                break;
            } else {
                top.finish();
                continue;
            }
        }
    }

    /**
     * Works like finishAbove, but stops at the topmost activity matching target, either as an
     * activity class or as a hosted fragment class; with no match, everything is finished.
     */
    public static void finishUntil(Class<?> target) {
        pruneDeadEntries();
        while (!activityRefs.isEmpty()) {
            WeakReference<Activity> ref = activityRefs.pop();
            Activity activity = ref.get();
            if (activity == null) continue;
            if (activity.isFinishing()) continue;
            if (matchesClass(activity, target)) {
                activityRefs.push(ref);
                break;
            } else {
                activity.finish();
                continue;
            }
        }
    }

    /**
     * Matches only the activity's own class; hosted fragments are not considered here.
     */
    public static void finishActivitiesOf(Class<? extends Activity> target) {
        Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> ref = iterator.next();
            Activity activity = ref.get();
            if (isInvalid(activity)) {
                iterator.remove();
                continue;
            }
            if (activity.getClass() == target) {
                activity.finish();
                iterator.remove();
            }
        }
    }

    /**
     * 退出所有
     */
    public static void finishAll() {
        // poll removes each entry from the head, so the stack is empty afterwards even for entries
        // that were skipped.
        while (true) {
            WeakReference<Activity> ref = activityRefs.poll();
            if (ref == null) break;
            Activity activity = ref.get();
            if (isInvalid(activity)) continue;

            activity.finish();
        }
    }

    private static boolean isInvalid(Activity activity) {
        // Activity.isDestroyed exists only from API 17, so older devices rely on the finishing
        // check alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return (activity == null) || activity.isFinishing() || activity.isDestroyed();
        } else {
            return (activity == null) || activity.isFinishing();
        }
    }

    private static void pruneDeadEntries() {
        Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> ref = iterator.next();
            Activity activity = ref.get();
            if (isInvalid(activity)) {
                iterator.remove();
            }
        }
    }

    /**
     * Call this once, before the activities to be tracked are created; each registration adds its
     * own callback, and every callback pushes the activity.
     */
    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    }

    static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Only creation is recorded; entries leave the stack through pruning or the finish
            // methods, because the other callbacks do not touch it.
            push(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * Used by anyMatch, which passes only live activities that are not finishing.
     */
    public interface ActivityPredicate {
        boolean matches(Activity activity);
    }
}
