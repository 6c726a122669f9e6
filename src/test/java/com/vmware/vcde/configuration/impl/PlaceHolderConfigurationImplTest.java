package com.vmware.vcde.configuration.impl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class PlaceHolderConfigurationImplTest {

    @Test
    public void resolvesFromConfigurationThenProperties() {
        try (ClassPathXmlApplicationContext ctx =
                new ClassPathXmlApplicationContext("placeholders.xml", getClass())) {
            // memory default [10, 5, 30] with no unit above base; "name" from the later strategy
            // over the earlier one and over the properties; "only.props" from the properties
            assertEquals(Arrays.asList("10", "second", "props"), ctx.getBean("resolved"));
        }
    }
}
