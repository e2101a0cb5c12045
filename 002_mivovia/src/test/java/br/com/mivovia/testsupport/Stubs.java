/*
 * Provides tests with external processes and JVM hooks. token reruns token.sh to build a token,
 * pfx makes a PKCS#12 key pair with keytool, and Server runs StubServer.java as a separate java
 * process whose output lines are queued. printedBy captures System.out, exitOf turns System.exit
 * into a recorded status, and verifies and signer check SHA1withRSA signatures against a Base64
 * PkiPath chain. STUBS and TOKEN read the stubs and token system properties, which the test JVM
 * must set.
 */
package br.com.mivovia.testsupport;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.function.ThrowingRunnable;

/**
 * Starts the stand-ins of stubs/: the SoftHSM token and the JDK-only server.
 */
public final class Stubs {

	public static final File STUBS = new File(System.getProperty("stubs"));
	/** The token folder that SOFTHSM2_CONF of the test JVM points at. */
	public static final File TOKEN = new File(System.getProperty("token"));

	private Stubs() {
	}

	/** A new token with one certificate, or with two. */
	public static void token(boolean twoCertificates) throws Exception {
		run("bash", new File(STUBS, "token.sh").getPath(), TOKEN.getPath());
		if (twoCertificates) {
			run("bash", new File(STUBS, "token.sh").getPath(), TOKEN.getPath(), "second");
		}
	}

	/** The PKCS#12 file that KeyStoreAction.main reads: on Linux a relative file name. */
	public static String pfx() throws Exception {
		// On Linux the backslashes are ordinary characters and there is no leading slash, so the
		// whole string names a single file in the working directory.
		File pfx = new File("C:\\jbdevstudio\\workspace\\certTeste.pfx");
		// Deleting first lets keytool create a new store; otherwise it would be adding to an old
		// one where the alias teste already exists.
		pfx.delete();
		run("keytool", "-genkeypair", "-keystore", pfx.getPath(), "-storetype", "PKCS12", "-storepass", "123456", "-alias", "teste",
				"-keyalg", "RSA", "-validity", "30", "-dname", "CN=Teste PFX, O=Mivovia, C=BR");
		return "CN=Teste PFX,O=Mivovia,C=BR";
	}

	/** What the code prints on System.out. */
	public static String printedBy(ThrowingRunnable code) throws Throwable {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true));
		try {
			code.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	public static void run(String... command) throws Exception {
		// Standard output is discarded and errors go to the test's stderr; a nonzero exit status
		// becomes an IOException naming the command.
		Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		if (process.waitFor() != 0) {
			throw new IOException("failed: " + Arrays.toString(command));
		}
	}

	/** True when signature is data's SHA1withRSA signature by the first certificate of the base64 PkiPath chain. */
	public static boolean verifies(String certChain, byte[] data, String signature) throws Exception {
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(signer(certChain));
		verifier.update(data);
		return verifier.verify(Base64.getDecoder().decode(signature));
	}

	public static X509Certificate signer(String certChain) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertPath(new ByteArrayInputStream(Base64.getDecoder().decode(certChain)), "PkiPath")
				.getCertificates().get(0);
	}

	/** The JDK-only stub server; each line it prints is queued. */
	public static final class Server implements AutoCloseable {
		public final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		public final int port;
		private final Process process;

		public Server(String... args) throws Exception {
			this(0, args);
		}

		public Server(int port, String... args) throws Exception {
			// The command is java, the StubServer.java source, the port (0 from the short
			// constructor), then any extra arguments.
			String[] command = new String[args.length + 3];
			command[0] = "java";
			command[1] = new File(STUBS, "StubServer.java").getPath();
			command[2] = String.valueOf(port);
			System.arraycopy(args, 0, command, 3, args.length);
			process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			// The thread is a daemon so it never keeps the test JVM alive; it ends when the
			// process output closes.
			Thread reader = new Thread(() -> {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
					for (String line; (line = in.readLine()) != null;) {
						lines.add(line);
					}
				} catch (IOException e) {
					// the server stopped
				}
			});
			reader.setDaemon(true);
			reader.start();
			String first = next();
			// The first line must end with the port after its last space, for example a line
			// ending in " 43125" gives 43125; a line with no space is parsed whole.
			this.port = Integer.parseInt(first.substring(first.lastIndexOf(' ') + 1));
		}

		public String next() throws InterruptedException {
			// Waits up to 120 seconds per line; a timeout becomes an AssertionError instead of a
			// null.
			String line = lines.poll(120, TimeUnit.SECONDS);
			if (line == null) {
				throw new AssertionError("the stub server printed nothing");
			}
			return line;
		}

		public String url(String path) {
			return "http://localhost:" + port + path;
		}

		@Override
		public void close() {
			process.destroy();
		}
	}

	/**
	 * volatile because checkExit runs on whichever thread called System.exit, while exitOf polls
	 * the value from the test thread.
	 */
	private static volatile Integer exitStatus;

	/**
	 * Runs a program's main with System.exit turned into a SecurityException, waits for its exit
	 * (which may come from another thread) and gives its status.
	 */
	@SuppressWarnings("removal")
	public static int exitOf(ThrowingRunnable main) throws Throwable {
		// Reset so that a status from an earlier call is not taken for this run's exit.
		exitStatus = null;
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			try {
				main.run();
			} catch (Throwable e) {
				// An exit inside main surfaces here as the SecurityException and is swallowed; any
				// other exception is rethrown only when no exit was recorded.
				if (exitStatus == null) {
					throw e;
				}
			}
			// Up to 600 waits of 100 ms, about a minute, for an exit that comes from another
			// thread.
			for (int i = 0; i < 600 && exitStatus == null; i++) {
				Thread.sleep(100);
			}
			if (exitStatus == null) {
				throw new AssertionError("the program did not exit");
			}
			return exitStatus;
		} finally {
			System.setSecurityManager(null);
		}
	}
}
