/*
 * Redeems a card through ChangeCodeActivity_V2. exchange types the card number and password into
 * their two fields and clicks the exchange button. The test then checks the toast the host
 * recorded, whether the screen finished, and the user's package as read back through ApiClient.
 * The same card used twice must succeed the first time and be refused the second, with the screen
 * left open.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.priritro.appstore.R;
import com.priritro.sdk.api.ApiClient;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class ChangeCodeActivity_V2Test {

    private final Host host = new Host();

    /** The screen with a card's number and password typed in, and its button pressed. */
    private ChangeCodeActivity_V2 exchange(String cardCode, String cardPassword) {
        ChangeCodeActivity_V2 screen = host.start(new Intent(host.context, ChangeCodeActivity_V2.class));
        ((EditText) screen.findViewById(R.id.et_change_code_card_code)).setText(cardCode);
        ((EditText) screen.findViewById(R.id.et_change_code_card_password)).setText(cardPassword);
        host.click(screen.findViewById(R.id.iv_change_code_exchange));
        return screen;
    }

    @Test
    public void aCardGrantsItsPackageOnceThenIsRefused() throws Exception {
        // The session is made first, so the exchange runs for a signed-in LeTV dldj user and
        // getUserInfo can read that user back.
        String session = host.session("LeTV", "dldj");
        ChangeCodeActivity_V2 screen = exchange("8801000123", "527194");
        // Success must show exactly one toast and close the screen.
        assertEquals(Arrays.asList("toast: 兑换成功"), host.news());
        assertTrue(screen.isFinishing());
        // After redemption, the user's package name must be the card's month card.
        assertEquals("月卡", new JSONObject(ApiClient.getUserInfo("dldj", "LeTV", session)).getString("pName"));

        screen = exchange("8801000123", "527194");
        // The second check expects only its own toast, so news returns only what appeared since it
        // was last read.
        assertEquals(Arrays.asList("toast: 卡号无效"), host.news());
        assertFalse(screen.isFinishing());
    }
}
