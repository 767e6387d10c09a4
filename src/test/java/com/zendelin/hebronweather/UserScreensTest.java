package com.zendelin.hebronweather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class UserScreensTest extends AppTest {

    @Test
    public void userHomeOpensItsSixScreens() {
        Userprofile home = open(Userprofile.class);
        int[] buttons = {R.id.btthreedays, R.id.btlistforecast, R.id.btgenewslist, R.id.btlistbreakingnews,
                R.id.btrainradar, R.id.btstaliteimage};
        Class<?>[] screens = {Threedays.class, Listforecast.class, Genewslist.class, Listbreakingnews.class,
                Rainradar.class, Staliteimage.class};
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            next(home, screens[i].asSubclass(android.app.Activity.class));
        }
    }
}
