/*
 * Opens the provided-classroom screen for the xxyy_tbdc app type on the LeTV channel. It checks
 * that the screen's list holds three entries, that the list has focus on open, and that each
 * DPAD_DOWN moves its selection by one row.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.priritro.appstore.R;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class ProvidedClassroomActivityTest {

    private final Host host = new Host();

    @Test
    public void theEducationCentreListsItsClassroomsAndTheFocusMovesAlongThem() {
        host.session("LeTV", "xxyy_tbdc");
        ProvidedClassroomActivity screen = host.start(new Intent(host.context, ProvidedClassroomActivity.class)
                .putExtra("apkType", "xxyy_tbdc").putExtra("channelType", "LeTV"));
        ListView list = (ListView) screen.findViewById(R.id.lv_provided_classroom);
        assertEquals(3, list.getAdapter().getCount());
        assertSame(list, host.focused());
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Two downs from the first row land on index 2, so the selection starts at 0 and each key
        // moves it by exactly one.
        assertEquals(2, list.getSelectedItemPosition());
    }
}
