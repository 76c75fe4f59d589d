package com.obralia.exchangeofficial;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obralia.exchangeofficial.createaccount.CreateAccountOne;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() {
        CreateAccountOne a = Robolectric.buildActivity(CreateAccountOne.class).setup().get();
        assertNotNull(a.findViewById(R.id.nameEditext));
    }
}
