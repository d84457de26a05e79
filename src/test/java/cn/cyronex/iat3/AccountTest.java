package cn.cyronex.iat3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.CenterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private CenterServer center;

    @Before
    public void setUp() throws Exception {
        center = Center.start();
    }

    @After
    public void tearDown() {
        center.stop();
    }

    @Test
    public void loginOpensHomeWithTheSchoolsData() throws Exception {
        Phone phone = Center.loggedIn(center, "2026001", "123456");
        assertEquals(MainActivity.class, phone.top().getClass());
        assertTrue(phone.screen(), phone.screen().contains("示范学院创建于1958年"));
    }
}
