/* Stand-in for Niagara's javax.baja.file.BFileSystem: deletes and moves files and folders on the local disk. */
package javax.baja.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFileSystem extends BObject
{
  public static final BFileSystem INSTANCE = new BFileSystem();

  /** Deletes the file, or the folder and all below it; nothing to delete is no error. */
  public void delete(FilePath path) throws IOException
  {
    File f = path.toFile();
    if (!f.exists()) return;
    List<Path> all;
    try (Stream<Path> s = Files.walk(f.toPath())) { all = s.sorted(Comparator.reverseOrder()).collect(Collectors.toList()); }
    for (Path p : all) Files.delete(p);
  }

  /** Moves the file or folder to the new path (which must not exist); copies across disks. */
  public void move(FilePath from, FilePath to) throws IOException
  {
    Path src = from.toFile().toPath();
    Path dst = to.toFile().toPath();
    if (!Files.exists(src)) throw new IOException("no such file: " + from);
    if (Files.exists(dst)) throw new IOException("already exists: " + to);
    if (dst.getParent() != null) Files.createDirectories(dst.getParent());
    try
    {
      Files.move(src, dst);
    }
    catch (IOException e)
    {
      List<Path> all;
      try (Stream<Path> s = Files.walk(src)) { all = s.collect(Collectors.toList()); }
      for (Path p : all)
      {
        Path t = dst.resolve(src.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(t);
        else Files.copy(p, t, StandardCopyOption.COPY_ATTRIBUTES);
      }
      delete(from);
    }
  }

  public static final Type TYPE = Sys.loadType(BFileSystem.class);
  public Type getType() { return TYPE; }

  private BFileSystem() {}
}
