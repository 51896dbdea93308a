/*
 * Checks that UrspManager passes rules to its service per rule type and refuses a null service. It
 * also checks that EnterpriseProxySelector sends connections direct when no enterprise proxy is
 * set.
 */
package android.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import stubs.platform.UrspService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

@RunWith(RobolectricTestRunner.class)
public class UrspManagerTest {

    @Test
    public void rulesReachTheServicePerRuleType() {
        UrspManager manager = new UrspManager(RuntimeEnvironment.getApplication(), new UrspService());
        // Both ids are enabled together, then 10001 is disabled alone, leaving only 10002 for this
        // type.
        manager.setUrspRules(UrspManager.URSP_RULE_FOC, true, new int[] {10001, 10002});
        manager.setUrspRule(UrspManager.URSP_RULE_FOC, false, 10001);
        assertArrayEquals(new int[] {10002}, manager.getAllUrspRule(UrspManager.URSP_RULE_FOC));
        assertTrue(manager.isUrspRuleEnabled(UrspManager.URSP_RULE_FOC, 10002));
        // Rules are kept per type: 10002 enabled for FOC is not enabled for MDO.
        assertFalse(manager.isUrspRuleEnabled(UrspManager.URSP_RULE_MDO, 10002));
        // URSP_RULE_MAX has no rule name of its own and maps to "none".
        assertEquals("none", UrspManager.getRuleName(UrspManager.URSP_RULE_MAX));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aMissingServiceIsRefused() {
        // A null service is rejected in the constructor with IllegalArgumentException.
        new UrspManager(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void withoutAnEnterpriseProxyTheConnectionGoesDirect() {
        assertEquals(java.util.List.of(java.net.Proxy.NO_PROXY),
                new EnterpriseProxySelector().select(URI.create("http://localhost/")));
    }
}
