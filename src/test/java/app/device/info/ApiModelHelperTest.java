package app.device.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.job.JobWorkItem;
import android.content.pm.ShortcutInfo;
import android.content.res.Configuration;
import android.view.WindowManager;

import androidx.activity.ComponentDialog;

import host.UniAppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiModelHelperTest {

    @Test
    public void eachHelperMakesItsCallOnWhatItIsGiven() throws Exception {
        UniAppHost.Host host = new UniAppHost.Host();
        JobWorkItem item = (JobWorkItem) host.call("app.device.info.ApiModelHelper.newJobWorkItem({\"action\": \"SYNC\"})");
        assertEquals("SYNC", item.getIntent().getAction());
        ShortcutInfo.Builder builder = (ShortcutInfo.Builder) host.call("app.device.info.ApiModelHelper.newShortcutInfoBuilder(\"scan\")");
        assertEquals("scan", builder.setShortLabel("Scan").build().getId());

        Configuration config = new Configuration();
        ApiModelHelper.setColorMode(config, Configuration.COLOR_MODE_HDR_YES);
        assertEquals(Configuration.COLOR_MODE_HDR_YES, config.colorMode);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        ApiModelHelper.setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, params.layoutInDisplayCutoutMode);
        ComponentDialog dialog = new ComponentDialog(host.activity);
        assertSame(dialog.getOnBackInvokedDispatcher(), ApiModelHelper.getBackInvokedDispatcher(dialog));
    }
}
