/*
 * Checks the plain rules behind the version check: how a server version string compares with the
 * installed one, when an update is forced, and which code each API answer treats as success. Every
 * test builds small data objects directly.
 */
package com.altevik;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altevik.core.dao.FcmDao;
import com.altevik.core.util.FBUtil;

import org.junit.Test;

/** The rules the version check and the app API's answers rest on. */
public class VersionRulesTest {

    private static FcmDao.AppVer.Data data(String version, String necessary) {
        FcmDao.AppVer.Data data = new FcmDao.AppVer.Data();
        data.version = version;
        data.necessary = necessary;
        return data;
    }

    @Test
    public void isUpdateComparesEachPartAsNumber() {
        // Against the current version these tests take as 1.0.3, parts compare as numbers, so 10
        // beats 3 even though "10" sorts before "3" as text.
        assertTrue(data("1.0.10", "N").isUpdate());
        assertTrue(data("1.1.0", "N").isUpdate());
        assertTrue(data("2.0.0", "N").isUpdate());
        assertFalse(data("1.0.3", "N").isUpdate());
        assertFalse(data("0.9.9", "N").isUpdate());
        // Strings without exactly two dots are never updates, even "2.0".
        assertFalse(data("1.0.3.1", "N").isUpdate());
        assertFalse(data("2.0", "N").isUpdate());
    }

    @Test
    public void necessaryOnlyForExactY() {
        assertTrue(data("1.1.0", "Y").getNecessary());
        // Only an upper-case "Y" forces the update.
        assertFalse(data("1.1.0", "y").getNecessary());
        assertFalse(data("1.1.0", "N").getNecessary());
    }

    @Test
    public void dotCountNeedsExactlyTwoDots() {
        assertTrue(FBUtil.hasTwoDots("1.0.3", "."));
        assertFalse(FBUtil.hasTwoDots("1.0", "."));
        assertFalse(FBUtil.hasTwoDots("1.0.3.4", "."));
    }

    @Test
    public void isNewUpdateFirstDifferingPartDecides() {
        assertTrue(FBUtil.isNewUpdate("1.0.10"));
        assertTrue(FBUtil.isNewUpdate("1.1.0"));
        assertFalse(FBUtil.isNewUpdate("1.0.3"));
        assertFalse(FBUtil.isNewUpdate("0.9.9"));
        // 1.0.2 is older than the current version, so it is not new.
        assertFalse(FBUtil.isNewUpdate("1.0.2"));
    }

    @Test
    public void successCodesDifferByAnswer() {
        FcmDao.Domain domain = new FcmDao.Domain();
        domain.code = "00";
        assertTrue(domain.isSuccess());
        domain.code = null;
        assertFalse(domain.isSuccess());
        FcmDao.AppVer appVer = new FcmDao.AppVer();
        appVer.code = "00";
        // A Domain answer succeeds on "00" and an AppVer answer on "200", so each type keeps its
        // own code.
        assertFalse(appVer.isSuccess());
        appVer.code = "200";
        assertTrue(appVer.isSuccess());
    }
}
