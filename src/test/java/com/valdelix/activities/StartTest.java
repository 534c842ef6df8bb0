package com.valdelix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.recyclerview.widget.RecyclerView;

import com.eshqabad.mobilebank.R;

import org.junit.Test;

import testsupport.AppTest;

public class StartTest extends AppTest {

    @Test
    public void theLauncherSignsInToTheMainScreen() throws Exception {
        MainActivity main = signIn("ali", "1234");
        assertFalse(main.isFinishing());
        RecyclerView accounts = main.findViewById(R.id.recycleListView);
        await(() -> accounts.getAdapter() != null && accounts.getAdapter().getItemCount() == 3);
        assertEquals(101, app.common.AppSession.getClientId());
    }
}
