/*
 * Runs as a Maven enforcer rule requiring that a project not packaged as pom lists at least one
 * developer with the lead role. execute stores the helper's log and calls setup, which evaluates
 * the project, session, build directory and artifactId, looks up two components, logs them only in
 * debug mode and returns the project. For non-pom projects, projectHasALead either returns true or
 * throws, and execute ignores the return value, so a pass is signalled only by the absence of an
 * exception. The project, log and developer list live in instance fields that each execute call
 * overwrites.
 */
package cisco.infra.dft.dma.pom.enforcer;

import java.util.Iterator;
import java.util.List;

import org.apache.maven.artifact.resolver.ArtifactResolver;
import org.apache.maven.enforcer.rule.api.EnforcerRule;
import org.apache.maven.enforcer.rule.api.EnforcerRuleException;
import org.apache.maven.enforcer.rule.api.EnforcerRuleHelper;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.execution.RuntimeInformation;
import org.apache.maven.model.Developer;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.component.configurator.expression.ExpressionEvaluationException;
import org.codehaus.plexus.component.repository.exception.ComponentLookupException;

public class HasDevelopers implements EnforcerRule {

    MavenProject mvnproj = null;
    Log log = null;

    /**
     * A raw List whose elements are cast to Developer when iterated.
     */
    List developers = null;

    /* (non-Javadoc)
     * @see org.apache.maven.enforcer.rule.api.EnforcerRule#execute(org.apache.maven.enforcer.rule.api.EnforcerRuleHelper)
     */
    public void execute(EnforcerRuleHelper helper) throws EnforcerRuleException {

        log = helper.getLog();

        try
        {
            //retrieve expressions and components from Maven. These can throw
            // ExpressionEvaluationException or ComponentLookupException

            mvnproj = setup(helper, log);

            String packaging = mvnproj.getPackaging();

            // The case-insensitive check means "POM" also skips the rule; a null packaging is
            // still checked.
            if (packaging != null && packaging.toLowerCase().equals("pom") ) {
                return;
            }

            // The boolean result is discarded; failure comes from the exception thrown inside.
            projectHasALead(mvnproj);
        }

        catch ( ComponentLookupException e )
        {
            throw new EnforcerRuleException( "Unable to lookup a component "
                    + e.getLocalizedMessage(), e );
        }
        catch ( ExpressionEvaluationException e )
        {
            throw new EnforcerRuleException( "Unable to lookup an expression "
                    + e.getLocalizedMessage(), e );
        }
    }


    // throws unless at least one developer has the "lead" role
    private boolean projectHasALead(MavenProject lmvnproj) throws EnforcerRuleException {

        developers = lmvnproj.getDevelopers();

        // An empty list gets its own message, separate from the case where developers exist but
        // none is a lead.
        if (developers.isEmpty()) {
            throw new EnforcerRuleException( lmvnproj.getGroupId() + ":" + lmvnproj.getArtifactId() + " pom.xml is missing Developers" );
        }

        // For example, with developer A having roles [developer] and B having [Lead, tester], A
        // yields no match and B's "Lead" lowercases to "lead", so the method returns true.
        Iterator iter = developers.iterator();

        while (iter.hasNext()) {
            Developer developer = (Developer) iter.next();
            List roles = developer.getRoles();
            Iterator it = roles.iterator();

            while(it.hasNext()) {

                String s = (String) it.next();

                // Null role entries are skipped, and apart from case the match must be exact, so
                // "tech lead" does not count.
                if (s!= null && s.toLowerCase().equals("lead")) {
                    return true;
                }
            }
        }

        // Reached only after every role of every developer has been scanned without a match.
        throw new EnforcerRuleException( lmvnproj.getGroupId() + ":"
                + lmvnproj.getArtifactId() + "'s pom.xml is missing a Developer with the lead role." );
    }



    /**
     * The log parameter shadows the field of the same name; execute passes that field, so both
     * refer to the same object.
     */
    private MavenProject setup(EnforcerRuleHelper helper, Log log)
            throws ExpressionEvaluationException, ComponentLookupException {

        MavenProject lmvnproj = (MavenProject)helper.evaluate( "${project}" );

        MavenSession sess = (MavenSession)helper.evaluate( "${session}" );

        String targetFolder = (String)helper.evaluate( "${project.build.directory}" );

        String pomArtifactId = (String)helper.evaluate( "${project.artifactId}" );

        ArtifactResolver resolver = helper.getComponent(ArtifactResolver.class );

        RuntimeInformation ri = helper.getComponent(RuntimeInformation.class );

        // The guard skips building these concatenated strings when debug output is off.
        if (log.isDebugEnabled()) {

            log.debug("Project Packaging: "       + lmvnproj.getPackaging() );

            log.debug("Project SCM Content: "     + lmvnproj.getScm() );

            log.debug("Retrieved Target Folder: " + targetFolder );

            log.debug("Retrieved ArtifactId: "    + pomArtifactId );

            log.debug("Retrieved Project: "       + lmvnproj );

            log.debug("Retrieved RuntimeInfo: "   + ri );

            log.debug("Retrieved Session: "       + sess );

            log.debug("Retrieved Resolver: "        + resolver );
        }

        return lmvnproj;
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
        // Returning false forces a fresh run on every build, so the developer list is always
        // re-read.
        return false;
    }

    /* (non-Javadoc)
     * @see org.apache.maven.enforcer.rule.api.EnforcerRule#isResultValid(org.apache.maven.enforcer.rule.api.EnforcerRule)
     */
    public boolean isResultValid(EnforcerRule cachedRule) {
        return false;
    }
}
