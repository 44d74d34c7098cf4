/*
 * Runs XSLlocaler in a child JVM, since it ends with System.exit, and checks that it replaces
 * "#%name%#" placeholders from a properties file and rejects two arguments with a usage message.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** XSLlocaler (a command-line program ending with System.exit) run in a JVM of its own. */
class XSLlocalerTest {

	private static Process run(String... p_Args) throws Exception {
		// The java binary, -cp, this JVM's class path and the main class come first, then the
		// arguments.
		String[] cmd=new String[p_Args.length+4];
		cmd[0]=System.getProperty("java.home")+File.separator+"bin"+File.separator+"java";
		cmd[1]="-cp";
		cmd[2]=System.getProperty("java.class.path");
		cmd[3]="XSLlocaler";
		System.arraycopy(p_Args, 0, cmd, 4, p_Args.length);
		// Error output is merged so the usage text is read from getInputStream; waitFor precedes
		// exitValue.
		Process proc=new ProcessBuilder(cmd).redirectErrorStream(true).start();
		proc.waitFor();
		return proc;
	}

	@Test
	void replacesLabelsAndWantsThreeArguments(@TempDir Path p_Dir) throws Exception {
		Path src=Files.writeString(p_Dir.resolve("a.xsl"), "<h1>#%lblA%#: #%lblB%#</h1>\n<p>#%lblA%#</p>\n");
		Path props=Files.writeString(p_Dir.resolve("l.properties"), "lblA=Files $1\nlblB=Log\n");
		Path tgt=p_Dir.resolve("a_de.xsl");
		assertEquals(0, run(src.toString(), tgt.toString(), props.toString()).exitValue());
		// "$1" stays literal and every line ends with CRLF, though the source used LF.
		assertEquals("<h1>Files $1: Log</h1>\r\n<p>Files $1</p>\r\n", Files.readString(tgt));

		Process proc=run(src.toString(), tgt.toString());
		assertNotEquals(0, proc.exitValue());
		assertTrue(new String(proc.getInputStream().readAllBytes()).contains("Specify <SourceName> <TargetName> <Property>"));
	}
}
