/*
 * Builds the Java source of a rule set class: the imports, and one inner rule class Rule0,
 * Rule1, ... per added rule builder in the order added. The generated class implements
 * IOMRuleSet; getRules returns a new instance of each rule class. writeRuleSet writes the source
 * for a fully qualified class name under a directory, one subdirectory per package level.
 */
package com.zalralix.rules.builder;

import com.zalralix.rules.interfaces.IOMRuleBuilder;
import com.zalralix.rules.interfaces.IOMRuleSetBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import oracle.sites.nio.nioPath;

public class RuleSetBuilder implements IOMRuleSetBuilder
{
    /** Prefix of the inner rule class names; the rule's position is appended. */
    private static final String RULE_CLASS_PREFIX = "Rule";

    private String name = null;
    private final List<String> imports = new ArrayList<String>();
    private final List<IOMRuleBuilder> rules = new ArrayList<IOMRuleBuilder>();

    public RuleSetBuilder()
    {
    }

    public void clear()
    {
        imports.clear();
        rules.clear();
    }

    public void setName(String ruleSetName)
    {
        name = ruleSetName;
    }

    public void addImport(String importName)
    {
        imports.add(importName);
    }

    public void addRule(IOMRuleBuilder ruleBuilder)
    {
        rules.add(ruleBuilder);
    }

    /** The source of the class ruleSetName in the package packageName (none when null or empty). */
    public String generateRuleSet(String ruleSetName, String packageName)
    {
        StringBuilder sb = new StringBuilder();
        if (packageName != null && packageName.length() > 0)
            sb.append("package ").append(packageName).append(";\n\n");
        for (String imp : imports)
            sb.append("import ").append(imp).append(";\n");
        sb.append("\npublic class ").append(ruleSetName)
                .append(" implements com.zalralix.rules.interfaces.IOMRuleSet\n{\n");
        sb.append("\tprivate Object _owner_ = null;\n\n");
        sb.append("\tpublic Object getOwner() { return _owner_; }\n\n");
        sb.append("\tpublic void setOwner(Object owner) { _owner_ = owner; }\n\n");
        sb.append("\tpublic String getRuleSetName() { return \"").append(name).append("\"; }\n\n");
        sb.append("\tpublic com.zalralix.rules.interfaces.IOMRule[] getRules()\n\t{\n");
        sb.append("\t\treturn new com.zalralix.rules.interfaces.IOMRule[] {");
        for (int i = 0; i < rules.size(); i++)
            sb.append(i > 0 ? ", " : " ").append("new ").append(RULE_CLASS_PREFIX).append(i).append("()");
        sb.append(" };\n\t}\n\n");
        for (int i = 0; i < rules.size(); i++)
            sb.append(rules.get(i).generateRuleClass(RULE_CLASS_PREFIX + i)).append('\n');
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Writes the source of the rule set class className (fully qualified) to its file under
     * directoryToWriteTo. Returns false when the file cannot be written.
     */
    public boolean writeRuleSet(String directoryToWriteTo, String className)
    {
        int dot = className.lastIndexOf('.');
        String packageName = dot < 0 ? null : className.substring(0, dot);
        String simpleName = className.substring(dot + 1);
        Path file = nioPath.get(directoryToWriteTo);
        for (String part : className.split("\\."))
            file = file.resolve(part);
        file = file.resolveSibling(simpleName + ".java");
        try
        {
            Files.createDirectories(file.getParent());
            Files.write(file, generateRuleSet(simpleName, packageName).getBytes(StandardCharsets.UTF_8));
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }
}
