package com.zalrinor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestBase {
    @Test
    public void splashOpensLoginAndAccountLogInReachesMain() {
        MainActivity main = logIn("xiaoming", "123456");
        assertEquals("张小明", app.getUserData().getStudentname());
    }
}
