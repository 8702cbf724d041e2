package landmasssea.pamper.ultrasound.unaided.poactile.constans;

import android.app.Activity;
import android.content.Intent;

import com.norrito.auto.logging.BaseActivity;
import com.norrito.auto.logging.MainActivity;

public class PaySuccessHelper {
    /** After a paid order: back to the main screen, on its home tab. */
    public static void handle(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class)
                .putExtra(BaseActivity.TAB_INDEX, 3)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
}
