/*
 * Runs Bootstrapper and ClassPatcher as child java processes with conf/jvm.options against a
 * temporary home, and checks what they write. The bootstrapper must run the setup script named
 * after the current JDK version and record java.version, and a second run on the same JDK must not
 * run the script again. For ClassPatcher, the test builds asboot.jar with ASM from classes whose
 * listed methods return "patched:" plus their name. After the run, each written class must keep
 * its name and have those bodies. java and patchClass are the shared helpers.
 */
package com.syveza.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syveza.ajaxswing.gui.VersionHelper;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Runs Bootstrapper and ClassPatcher in child JVMs started as users start them, from the project
 * directory with conf/jvm.options, against a temporary home.
 */
class JdkSetupTest {

    @Test
    void bootstrapperRunsTheSetupScriptOnANewJdkOnly(@TempDir Path home) throws Exception {
        // The script name joins the first two version parts, so a version of 17.0.2 gives
        // enableJdk170.sh.
        String[] v = VersionHelper.getCurrentJdkVersion().split("\\.");
        Path script = home.resolve("bin/setup/enableJdk" + v[0] + v[1] + ".sh");
        Path marker = home.resolve("ran");
        Files.createDirectories(script.getParent());
        // conf gives the bootstrapper a place to write lastKnownJdkVersion.txt.
        Files.createDirectories(home.resolve("conf"));
        Files.writeString(script, "#!/bin/sh\ntouch '" + marker + "'\n");
        script.toFile().setExecutable(true);

        java("-Dajaxswing.home=" + home, "com.syveza.core.Bootstrapper");
        assertTrue(Files.exists(marker));
        assertEquals(System.getProperty("java.version"), Files.readString(home.resolve("conf/lastKnownJdkVersion.txt")));

        // The marker is removed so that only a second run of the script could bring it back.
        Files.delete(marker);
        // The recorded version now matches the running JDK, so the script must not run.
        java("-Dajaxswing.home=" + home, "com.syveza.core.Bootstrapper");
        assertFalse(Files.exists(marker));
    }

    /**
     * Internal class names mapped to the methods each patch class defines; they name the jar
     * entries and the files checked afterwards.
     */
    static final Map<String, String[]> PATCHES = Map.of(
            "java/awt/Component", new String[]{"getTreeLock", "getFont", "isRequestFocusAccepted"},
            "javax/swing/JComponent", new String[]{"paint", "paintChildren"},
            "javax/swing/UIManager", new String[]{"setLookAndFeel"},
            "java/awt/GraphicsEnvironment", new String[]{"isHeadless", "checkHeadless"},
            "java/awt/AWTEvent", new String[]{"setSource"});

    /** Each listed method of the patch classes returns "patched:" + its name. */
    @Test
    void classPatcherWritesTheJdkClassesWithThePatchMethodBodies(@TempDir Path home) throws Exception {
        Path boot = Files.createDirectories(home.resolve("lib/boot"));
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(boot.resolve("asboot.jar").toFile()))) {
            for (Map.Entry<String, String[]> e : PATCHES.entrySet()) {
                jar.putNextEntry(new ZipEntry(e.getKey() + ".class"));
                jar.write(patchClass(e.getKey(), e.getValue()));
            }
        }

        // ClassPatcher gets the home through com.syveza.home, and its output is expected under
        // lib/boot as class files.
        java("-Dcom.syveza.home=" + home, "com.syveza.core.ClassPatcher");

        for (Map.Entry<String, String[]> e : PATCHES.entrySet()) {
            ClassNode patched = new ClassNode();
            // Reads each written class file back into a tree so its methods' instructions can be
            // examined.
            new ClassReader(Files.readAllBytes(boot.resolve(e.getKey() + ".class"))).accept(patched, 0);
            assertEquals(e.getKey(), patched.name);
            for (String name : e.getValue()) {
                MethodNode m = patched.methods.stream().filter(n -> n.name.equals(name)).findFirst().get();
                // The first instruction of a patch body is the ldc that pushes its string.
                assertEquals("patched:" + name, ((LdcInsnNode) m.instructions.getFirst()).cst);
            }
        }
    }

    static String java(String homeOption, String mainClass) throws Exception {
        // The argument file @conf/jvm.options is resolved against the working directory, so the
        // test must run from the project directory; java.home picks the same JDK as the test's
        // own.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "@conf/jvm.options",
                homeOption, mainClass).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child never blocks on a full pipe; stderr is
        // merged into it.
        String out = new String(p.getInputStream().readAllBytes());
        // A nonzero exit fails the test with the child's output as the message.
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    static byte[] patchClass(String name, String[] methods) {
        // COMPUTE_MAXS makes ASM compute the stack and local sizes, so the values given to
        // visitMaxs are ignored.
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cw.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, name, null, "java/lang/Object", null);
        for (String m : methods) {
            // Each method takes no arguments and returns an Object, here the pushed string.
            MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC, m, "()Ljava/lang/Object;", null, null);
            mv.visitLdcInsn("patched:" + m);
            mv.visitInsn(Opcodes.ARETURN);
            mv.visitMaxs(0, 0);
        }
        cw.visitEnd();
        return cw.toByteArray();
    }
}
