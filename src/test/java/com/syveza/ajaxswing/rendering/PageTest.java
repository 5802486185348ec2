/*
 * Checks the HTML an agent session renders for the example programs of the test home. The page
 * must carry each component's text, value, id and image, keep its div ids unique and stable across
 * a refresh, and draw a snapshot component as one image. A maximized frame must follow the browser
 * size, and a URL parameter must set the locale. Each test starts a fresh AgentSession on a named
 * application, which reads the configuration that useTestHome selects before any test runs.
 */
package com.syveza.ajaxswing.rendering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syveza.ajaxswing.core.AgentSession;
import com.syveza.ajaxswing.core.AgentTestBase;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Pages of the example program, configured in src/test/home/conf.
 */
class PageTest extends AgentTestBase {

    @BeforeAll
    static void home() {
        // Must run before any AgentSession is built, so every session reads the test home's
        // configuration.
        useTestHome();
    }

    @Test
    void pageHoldsEachComponentWithItsTextValueIdAndImage() throws Exception {
        AgentSession s = new AgentSession("demo");
        String page = s.page();
        assertTrue(page.contains("<title>AjaxSwing Demo</title>"));
        for (String text : new String[] {"Type your name and press Greet", "Name:", "Greet", "Clear...", "File", "JList", "JCheckBox"}) {
            // The returned ids are not used; only the lookup of each text in the session matters
            // here.
            s.id(text);
        }
        assertTrue(page.contains("<input type=\"text\" name=\"" + s.id("JTextField") + "\" value=\"\""));
        assertTrue(page.contains("<img src=\"data:image/png;base64,"));
        Set<String> ids = new HashSet<String>();
        Matcher id = Pattern.compile("<div id=\"(c\\d+)\"").matcher(page);
        while (id.find()) {
            // Set.add returns false for an id already seen, so a duplicate div id fails with that
            // id as the message.
            assertTrue(ids.add(id.group(1)), id.group(1));
        }
        // component properties, and a template for check boxes
        assertTrue(page.contains("class=\"c JButton enabled big\""));
        assertTrue(page.contains("<b class=\"tpl\">Polite</b>"));
        // The check box's label comes out through the template as markup text, not as an image
        // with alt text.
        assertFalse(page.contains("alt=\"Polite\""));
        // The id the text field gets in the page after a refresh must equal its first id, so ids
        // stay stable between requests.
        assertEquals(s.id("JTextField"), s.id(s.act("refresh"), "JTextField"));
    }

    @Test
    void snapshotShowsAComponentWithItsChildrenAsOneImage() throws Exception {
        AgentSession s = new AgentSession("snapshot");
        assertTrue(s.page().contains("class=\"c JPanel\""));
        // The snapshot draws the panel and its children as one image, so the button's own alt text
        // is absent.
        assertFalse(s.page().contains("alt=\"Greet\""));
    }

    /** The frame is undecorated, so maximized, by the undecorateWindow component property. */
    @Test
    void maximizedWindowFollowsTheBrowserSizeAndTheUrlSetsTheLocale() throws Exception {
        AgentSession s = new AgentSession("demo");
        // Before any resize, the maximized frame fills a 1024 by 768 area at the origin.
        assertTrue(s.page().contains("class=\"c JFrame window\" style=\"left:0px;top:0px;width:1024px;height:768px;\""));
        // One request both resizes the browser area to 800 by 600 and passes lang=fr_FR, which
        // must become the agent's user locale.
        s.act("resize/800/600", "lang", "fr_FR");
        assertTrue(s.page().contains("class=\"c JFrame window\" style=\"left:0px;top:0px;width:800px;height:600px;\""), s.page());
        assertEquals(Locale.FRANCE, s.agent.getUserLocale());
    }
}
