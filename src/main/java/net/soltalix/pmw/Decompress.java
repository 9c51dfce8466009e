/*
 * Extracts a zip archive into a destination folder, creating its folder entries and replacing
 * files that already exist. The location string is joined directly to each entry name, so it needs
 * a trailing separator. The constructor creates that folder. unzip copies each entry through a 1
 * KB buffer and reports success or failure as a boolean.
 */
package net.soltalix.pmw;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
    private String _zipFile;
    private String _location;

    public Decompress(String zipFile, String location) {
        _zipFile = zipFile;
        _location = location;

        _dirChecker("");
    }

    public boolean unzip() {
        try (FileInputStream fin = new FileInputStream(_zipFile);
            ZipInputStream zin = new ZipInputStream(fin)) {
            ZipEntry ze = null;
            byte[] buffer=new byte[1024];
            while ((ze = zin.getNextEntry()) != null) {
                File tmp=_entryFile(ze.getName());
                if(ze.isDirectory()) {
                    // Folder entries are created through _dirChecker, which calls mkdirs only when
                    // the folder is not already there.
                    _dirChecker(ze.getName());
                } else {
                	if(tmp.exists()){
                		try{
                			tmp.delete();
                		}catch(Exception e){}
                	}
                	// An entry may name a folder that has no entry of its own.
                	tmp.getParentFile().mkdirs();
                	try (FileOutputStream fout = new FileOutputStream(tmp)) {
				    BufferedInputStream bis = new BufferedInputStream(zin);
				    BufferedOutputStream bos = new BufferedOutputStream(fout);
				    
				    int read=0;
				    // Reads until the current entry ends, because the zip stream returns -1 at
				    // each entry's end and not only at the end of the archive.
				    while((read=bis.read(buffer, 0, 1024))>=0){
				    	bos.write(buffer, 0, read);
				    }

                    // closeEntry moves the zip stream past this entry, and bos.close flushes the
                    // buffered bytes and closes fout.
                    zin.closeEntry();
                    bos.close();
                	}
                }

            }
            zin.close();
            return true;
        } catch(Exception e) {
        	// Files written before the failure stay on disk; the open streams are closed.
        	Log.e("pmw","pmw unzip "+e.getMessage());
        }
        return false;
    }

    private File _entryFile(String name) throws IOException {
        // base is the destination folder: for "/data/out/", the path "/data/out/_" has the parent
        // /data/out. An entry resolving outside base, such as "../x" resolving to /data/x, throws,
        // and unzip then stops and returns false.
        File base = new File(_location + "_").getCanonicalFile().getParentFile();
        File target = new File(_location + name).getCanonicalFile();
        if (!target.equals(base)
                && !target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Zip entry outside destination: " + name);
        }
        return target;
    }

    private void _dirChecker(String dir) {
        File f = new File(_location + dir);

        if(!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
