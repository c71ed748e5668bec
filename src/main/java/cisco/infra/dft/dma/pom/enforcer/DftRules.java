/*
 * Runs as a Maven enforcer rule. execute evaluates the project, session, build directory and
 * artifactId through the helper and looks up two components. It returns early for projects
 * packaged as pom, logs what it retrieved at info level, and then passes or fails depending on
 * whether the project model has an SCM element. Lookup failures from the helper are rethrown as
 * EnforcerRuleException, so they fail the rule the same way a missing SCM element does.
 */
package cisco.infra.dft.dma.pom.enforcer;

import org.apache.maven.artifact.resolver.ArtifactResolver;
import org.apache.maven.enforcer.rule.api.EnforcerRule;
import org.apache.maven.enforcer.rule.api.EnforcerRuleException;
import org.apache.maven.enforcer.rule.api.EnforcerRuleHelper;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.execution.RuntimeInformation;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.component.configurator.expression.ExpressionEvaluationException;
import org.codehaus.plexus.component.repository.exception.ComponentLookupException;

/**
 * Fails the build when a non-pom project's POM has no SCM element.
 * 
 */
public class DftRules implements EnforcerRule {

    /* (non-Javadoc)
     * @see org.apache.maven.enforcer.rule.api.EnforcerRule#execute(org.apache.maven.enforcer.rule.api.EnforcerRuleHelper)
     */
    public void execute(EnforcerRuleHelper helper) throws EnforcerRuleException {

        // The log comes from the helper rather than a static logger, so output goes through the
        // enforcer plugin's own logging.
        Log log = helper.getLog();

        try
        {
            //retrieve expressions and components from Maven. These can throw
            // ExpressionEvaluationException or ComponentLookupException

            MavenProject mvnproj = (MavenProject)helper.evaluate( "${project}" );

            MavenSession sess = (MavenSession)helper.evaluate( "${session}" );

            String targetFolder = (String)helper.evaluate( "${project.build.directory}" );

            String pomArtifactId = (String)helper.evaluate( "${project.artifactId}" );

            // Both component lookups can throw ComponentLookupException, which the catch below
            // turns into a rule failure before any check runs.
            ArtifactResolver resolver = helper.getComponent( ArtifactResolver.class );

            RuntimeInformation ri = helper.getComponent( RuntimeInformation.class );

            String packaging = mvnproj.getPackaging();

            // Packaging is compared case-insensitively, so "POM" or "Pom" also skip the check; a
            // null packaging falls through and the project is checked.
            if ( packaging != null && packaging.toLowerCase().equals("pom") ) {
                return;
            }

            // These lines log at info level for every checked project, unlike HasDevelopers, which
            // logs the same values only when debug is enabled.
            log.info("Project Packaging: "        + mvnproj.getPackaging() );

            log.info("Project SCM Content: "    + mvnproj.getScm() );

            log.info("Retrieved Target Folder: " + targetFolder );

            log.info("Retrieved ArtifactId: "     + pomArtifactId);

            log.info("Retrieved Project: "     + mvnproj);

            log.info("Retrieved RuntimeInfo: " + ri);

            log.info("Retrieved Session: "     + sess);

            log.info("Retrieved Resolver: "     + resolver );

            //check if SCM element is missing
            if ( mvnproj.getScm() == null )
            {
                // Throwing EnforcerRuleException is how the rule fails the build, with this text
                // as the reported reason.
                throw new EnforcerRuleException( "Project POM missing SCM element" );
            }
            else {
                // Returning normally is the only signal that the rule passed.
                return;
            }
        }
        catch ( ComponentLookupException e )
        {

            // The cause is kept so the original lookup error still appears in the stack trace.
            throw new EnforcerRuleException( "Unable to lookup a component "
                    + e.getLocalizedMessage(), e );
        }
        catch ( ExpressionEvaluationException e )
        {
            throw new EnforcerRuleException( "Unable to lookup an expression "
                    + e.getLocalizedMessage(), e );
        }
    }

    /* (non-Javadoc)
     * @see org.apache.maven.enforcer.rule.api.EnforcerRule#getCacheId()
     */
    public String getCacheId() {
        //no hash on custom rule, cause always execute
        return "";
    }

    /* (non-Javadoc)
     * @see org.apache.maven.enforcer.rule.api.EnforcerRule#isCacheable()
     */
    public boolean isCacheable() {
        // Returning false makes the enforcer run this rule every time instead of reusing an
        // earlier result.
        return false;
    }

    /* (non-Javadoc)
     * @see org.apache.maven.enforcer.rule.api.EnforcerRule#isResultValid(org.apache.maven.enforcer.rule.api.EnforcerRule)
     */
    public boolean isResultValid(EnforcerRule cachedRule) {
        // Not consulted for reuse, because isCacheable is false.
        return false;
    }

}
