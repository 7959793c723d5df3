/*
 * Finds the superclass named in a controller's Java source by parsing it with the system Java
 * compiler. getParentController writes the source to a temporary file, getAST parses that file
 * into compilation units without compiling them, and getSuperClass returns the extends clause of
 * the first class declaration. The instance from getInstance keeps one compiler, file manager and
 * diagnostic collector for all calls.
 */
package COM.AldeNo.Common;

import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.Tree;
import com.sun.source.util.JavacTask;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class ControllerDependencyProcessor {

    private JavaCompiler compiler;
    private DiagnosticCollector<JavaFileObject> diagnosticsCollector;
    private StandardJavaFileManager fileManager;
    private static ControllerDependencyProcessor controllerDependencyProcessor = null;

    /**
     * getSystemJavaCompiler returns null on a runtime without a Java compiler, and
     * getStandardFileManager then fails here.
     */
    private ControllerDependencyProcessor() {
        compiler = ToolProvider.getSystemJavaCompiler();
        diagnosticsCollector = new DiagnosticCollector<JavaFileObject>();
        fileManager = compiler.getStandardFileManager(diagnosticsCollector, null, null);
    }

    public static ControllerDependencyProcessor getInstance() {
        if (controllerDependencyProcessor == null) {
            controllerDependencyProcessor = new ControllerDependencyProcessor();
        }
        return controllerDependencyProcessor;

    }

    public Iterable<? extends CompilationUnitTree> getAST(Path javaFile) throws IOException {
        Iterable<? extends JavaFileObject> fileObjects = fileManager.getJavaFileObjects(javaFile.toFile());
        JavaCompiler.CompilationTask task = compiler.getTask(null, fileManager, diagnosticsCollector, null, null, fileObjects);
        // The cast relies on the JDK compiler's task type. parse only builds syntax trees, so
        // unresolved types don't stop it, and any diagnostics go to the shared collector.
        JavacTask javacTask = (JavacTask) task;
        return javacTask.parse();
    }

    public Tree getSuperClass(List<? extends Tree> typeDec) {

        for (Tree t : typeDec) {
            Tree.Kind treeKind = t.getKind();
            // Only the first top-level CLASS is examined, since interfaces, enums and annotations
            // have other kinds. A class without an extends clause returns null.
            if (treeKind == Tree.Kind.CLASS) {
                Tree superClassTree = ((ClassTree) t).getExtendsClause();
                return superClassTree;
            }
        }

        return null;
    }

    public String getParentController(String controllerName, String controllerContents) throws IOException {
        // controllerName only serves as the temp-file prefix; since the file is only parsed, its
        // name need not match the class inside.
        Path tempFile = Files.createTempFile(controllerName, ".java");
        Files.write(tempFile, controllerContents.getBytes(StandardCharsets.UTF_8));
        Iterable<? extends CompilationUnitTree> parseResult = getAST(tempFile);
        for (CompilationUnitTree compilationUnitTree : parseResult) {
            List<? extends Tree> typeDec = compilationUnitTree.getTypeDecls();
            Tree superClass = getSuperClass(typeDec);
            if (superClass != null) {
                // Returns the extends clause as written in the source, such as a simple or
                // qualified name. An empty string means no class with a superclass was found.
                return superClass.toString();
            }
        }
        return "";
    }
}
