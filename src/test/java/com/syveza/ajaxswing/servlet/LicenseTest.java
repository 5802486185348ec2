/*
 * Gives LicenseManager a licence whose key does not validate, along with the local host name and
 * address. It then checks that the static limits keep the standard edition's values: 5 connections
 * per application, 3 applications, and limit mode on.
 */
package com.syveza.ajaxswing.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syveza.ajaxswing.core.AjaxSwingSecurityManager;
import com.syveza.ajaxswing.core.LicenseManager;
import com.syveza.core.AppProperties;

import org.junit.jupiter.api.Test;

class LicenseTest {

    @Test
    void aWrongLicenceKeepsTheStandardEditionsLimits() {
        AppProperties licence = new AppProperties();
        licence.put("lic", "12345-100005001-3119-13-13");
        licence.put("localhost.name", "localhost");
        licence.put("localhost.address", "127.0.0.1");
        // The limits checked below are static fields, read right after initInstance.
        LicenseManager.initInstance(licence);
        assertEquals(5, AppDesc.CONNECTIONS_LIMIT);
        assertEquals(3, AppDesc.APPS_LIMIT);
        assertTrue(AjaxSwingSecurityManager.LIMIT_MODE);
    }
}
