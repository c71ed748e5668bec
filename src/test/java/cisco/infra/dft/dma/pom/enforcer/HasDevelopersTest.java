/*
 * Tests for HasDevelopers build models with a helper that adds one Developer per given role and
 * reuse helperFor from DftRulesTest to wrap each model in a mocked enforcer helper. Failure
 * messages are compared exactly and include the g:a coordinates set on every model.
 */
package cisco.infra.dft.dma.pom.enforcer;

import static cisco.infra.dft.dma.pom.enforcer.DftRulesTest.helperFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.apache.maven.enforcer.rule.api.EnforcerRuleException;
import org.apache.maven.model.Developer;
import org.apache.maven.model.Model;
import org.junit.Test;

public class HasDevelopersTest {

    /**
     * Each argument adds one developer, and a null argument adds a developer with no role, so
     * model() with no arguments has an empty developer list.
     */
    private static Model model(String... roles) {
        Model model = new Model();
        model.setGroupId("g");
        model.setArtifactId("a");
        for (String role : roles) {
            Developer developer = new Developer();
            if (role != null) {
                developer.addRole(role);
            }
            model.addDeveloper(developer);
        }
        return model;
    }

    private static void assertFails(Model model, String message) {
        EnforcerRuleException e = assertThrows(EnforcerRuleException.class,
                () -> new HasDevelopers().execute(helperFor(model)));
        assertEquals(message, e.getMessage());
    }

    @Test
    public void failsWithoutDevelopers() {
        assertFails(model(), "g:a pom.xml is missing Developers");
    }

    @Test
    public void failsWithoutLead() {
        // Neither the roleless developer nor the tester role satisfies the rule.
        assertFails(model(null, "tester"), "g:a's pom.xml is missing a Developer with the lead role.");
    }

    @Test
    public void passesWithLeadInAnyCase() throws Exception {
        // Here the role is the capitalised Lead, so the rule must match the lead role regardless
        // of case.
        new HasDevelopers().execute(helperFor(model("tester", "Lead")));
    }

    @Test
    public void skipsPomPackaging() throws Exception {
        Model model = model();
        model.setPackaging("pom");
        // There are no developers at all, yet pom packaging passes.
        new HasDevelopers().execute(helperFor(model));
    }
}
