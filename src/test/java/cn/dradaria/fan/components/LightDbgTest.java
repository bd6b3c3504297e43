package cn.dradaria.fan.components;

import android.view.LayoutInflater;
import android.view.View;

import cn.dradaria.fan.R;
import cn.dradaria.fan.view.FanColorfulLightColorSelectPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LightDbgTest {
    @Test
    public void dbg() {
        View v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.fan_colorful_light_color_select_layout, null);
        System.out.println("DBG " + v + " id=" + Integer.toHexString(v.getId()) + " list=" + Integer.toHexString(R.id.list) + " found=" + v.findViewById(R.id.list));
        FanColorfulLightColorSelectPreference p = new FanColorfulLightColorSelectPreference(RuntimeEnvironment.getApplication());
        System.out.println("DBG layout=" + Integer.toHexString(p.getLayoutResource()) + " expected " + Integer.toHexString(R.layout.fan_colorful_light_color_select_layout));
    }
}
