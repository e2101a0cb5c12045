package br.com.mivovia.assinador.configuracao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Procura, nas pastas dadas, as bibliotecas PKCS#11 dos tokens e cartões conhecidos.
 */
public class LibraryResolver {

    private static final String[] KNOWN_LIBRARIES = { "libaetpkss.so", "libeTPkcs11.so", "libeToken.so",
            "libwdpkcs_icp.so", "libgclib.so", "opensc-pkcs11.so" };

    /**
     * In the order of the folders, then of the known libraries.
     */
    public List<File> resolveFilesFor(String[] dirs) {
        List<File> files = new ArrayList<>();
        for (String dir : dirs) {
            for (String library : KNOWN_LIBRARIES) {
                File file = new File(dir, library);
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        return files;
    }
}
