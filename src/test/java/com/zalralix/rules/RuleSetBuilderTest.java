/*
 * Builds one rule with the builder factories and generates Java source for gen.DemoRules. The
 * source is written into its package folder under a temporary directory and compiled with the
 * system compiler. It is then loaded through a child class loader and fired in a new rule context,
 * and the test changes the person afterwards. The key "visitor" ties the rule's exists pattern,
 * the added object and the changeObject call together.
 */
package com.zalralix.rules;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalralix.rules.interfaces.IOMContext;
import com.zalralix.rules.interfaces.IOMObject;
import com.zalralix.rules.interfaces.IOMRuleBuilder;
import com.zalralix.rules.interfaces.IOMRuleSet;
import com.zalralix.rules.interfaces.IOMRuleSetBuilder;
import com.zalralix.rules.interfaces.OMContextFactory;
import com.zalralix.rules.interfaces.OMRuleBuilderFactory;
import com.zalralix.rules.interfaces.OMRuleSetBuilderFactory;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Test;

/**
 * A rule set made with the rule builders is generated as Java source, compiled, loaded and fired
 * in a rule context: its rule asserts a logical object while the condition holds and retracts it
 * once the tested object changes.
 */
public class RuleSetBuilderTest {

    /** A business object with a key and an age. */
    public static class Person implements IOMObject {
        /**
         * getInstanceKeyName returns this key, and the context matches it against the rule's
         * "visitor" and the name given to changeObject.
         */
        private final String key;
        public int age;
        IOMContext context;

        public Person(String key) {
            this.key = key;
        }

        public String getInstanceKeyName() {
            return key;
        }

        public void setContext(IOMContext iomContext) {
            context = iomContext;
        }
    }

    @Test
    public void generatedRuleSetFiresInContext() throws Exception {
        String person = Person.class.getCanonicalName();
        IOMRuleBuilder rb = OMRuleBuilderFactory.make();
        rb.setName("adult");
        // The condition text is Java pasted into the generated class in package gen, which is why
        // age is a public field.
        rb.addExists("p", person, "visitor");
        rb.addJavaCondition("p.age >= 18");
        rb.addAssert(person, "adult");

        IOMRuleSetBuilder rsb = OMRuleSetBuilderFactory.make();
        rsb.setName("Demo");
        rsb.addRule(rb);
        String source = rsb.generateRuleSet("DemoRules", "gen");

        Path dir = Files.createTempDirectory("rules");
        // The folder must match the package "gen" and the file name the class DemoRules, or javac
        // rejects the public class.
        Path file = dir.resolve("gen").resolve("DemoRules.java");
        Files.createDirectories(file.getParent());
        Files.write(file, source.getBytes(StandardCharsets.UTF_8));
        // The classpath is the code-source location of the rules interfaces and of this compiled
        // test, so the generated source can resolve both.
        String cp = new File(IOMRuleSet.class.getProtectionDomain().getCodeSource().getLocation().toURI()) + File.pathSeparator
                + new File(Person.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // The source is the failure message, so a compile error shows the generated code; run
        // returns 0 only on success.
        assertTrue(source, javac.run(null, null, null, "-cp", cp, "-d", dir.toString(), file.toString()) == 0);

        // The test's class loader is the parent, so the loaded class shares IOMRuleSet and Person
        // with the test and the cast works.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL()}, getClass().getClassLoader())) {
            IOMRuleSet set = (IOMRuleSet) loader.loadClass("gen.DemoRules").getDeclaredConstructor().newInstance();
            IOMContext ctx = OMContextFactory.make();
            ctx.addRuleSet(set);
            Person p = new Person("visitor");
            p.age = 30;
            ctx.addObject(p);
            ctx.fireRules();
            assertNotNull(ctx.findObject("adult"));

            // Changing the field alone is not seen; changeObject makes the context test the
            // condition again, and at age 10 the asserted "adult" must be gone.
            p.age = 10;
            ctx.changeObject("visitor");
            assertNull(ctx.findObject("adult"));
        }
    }
}
