package jp.co.welrovan.game;

import static jp.co.welrovan.game.GameTestSupport.idle;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: MainActivity under Robolectric through create, start and resume, with the
 * stand-ins. Prints the window's view tree and what the engine stand-in was told.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = GameTestSupport.startActivity().get();
        idle();
        System.out.println("== view tree");
        print(activity.getWindow().getDecorView(), "");
        System.out.println("== engine stand-in (libcocos2dcpp)");
        for (String call : GameTestSupport.engineCalls()) {
            System.out.println(call);
        }
    }

    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String shown = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println(indent + view.getClass().getSimpleName() + id + shown);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
