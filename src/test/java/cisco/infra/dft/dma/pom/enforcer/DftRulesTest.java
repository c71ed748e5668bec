/*
 * Unit tests run DftRules through a Mockito-mocked EnforcerRuleHelper whose ${project} expression
 * yields a MavenProject wrapping a hand-built Model, so each case controls the POM the rule sees.
 * The cases cover a missing SCM element, a present one, pom packaging with no SCM, and an
 * expression failure that must come back as an EnforcerRuleException.
 */
package cisco.infra.dft.dma.pom.enforcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.apache.maven.enforcer.rule.api.EnforcerRuleException;
import org.apache.maven.enforcer.rule.api.EnforcerRuleHelper;
import org.apache.maven.model.Model;
import org.apache.maven.model.Scm;
import org.apache.maven.plugin.logging.SystemStreamLog;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.component.configurator.expression.ExpressionEvaluationException;
import org.junit.Test;

public class DftRulesTest {

    // the helper the enforcer plugin hands to a rule, evaluating ${project} to the given model
    static EnforcerRuleHelper helperFor(Model model) throws Exception {
        EnforcerRuleHelper helper = mock(EnforcerRuleHelper.class);
        // The log is a real SystemStreamLog, because an unstubbed mock method would return null to
        // a rule that logs.
        when(helper.getLog()).thenReturn(new SystemStreamLog());
        // Only the literal string ${project} is stubbed, so any other expression returns null from
        // the mock.
        when(helper.evaluate("${project}")).thenReturn(new MavenProject(model));
        return helper;
    }

    @Test
    public void failsWithoutScm() throws Exception {
        EnforcerRuleException e = assertThrows(EnforcerRuleException.class,
                () -> new DftRules().execute(helperFor(new Model())));
        assertEquals("Project POM missing SCM element", e.getMessage());
    }

    @Test
    public void passesWithScm() throws Exception {
        Model model = new Model();
        model.setScm(new Scm());
        // There is no assertion: the test passes if execute throws nothing, and an Scm with no
        // fields set is enough.
        new DftRules().execute(helperFor(model));
    }

    @Test
    public void skipsPomPackaging() throws Exception {
        Model model = new Model();
        model.setPackaging("pom");
        // The model has no SCM, yet execute must not throw, so pom-packaged projects are exempt
        // from the check.
        new DftRules().execute(helperFor(model));
    }

    @Test
    public void reportsExpressionFailure() throws Exception {
        EnforcerRuleHelper helper = helperFor(new Model());
        // Stubbing again after helperFor replaces the earlier answer for the same expression, so
        // evaluate now throws.
        when(helper.evaluate("${project}")).thenThrow(new ExpressionEvaluationException("no project"));
        EnforcerRuleException e = assertThrows(EnforcerRuleException.class,
                () -> new DftRules().execute(helper));
        // Only the message prefix is asserted.
        assertTrue(e.getMessage().startsWith("Unable to lookup an expression"));
    }
}
