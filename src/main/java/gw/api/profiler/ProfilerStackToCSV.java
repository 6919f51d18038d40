package gw.api.profiler;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes the frames of a stack to a CSV file, one line per frame in call order: offset, path, elapsed time, frame
 * time and the frame's properties and counters as name=value pairs.
 */
public class ProfilerStackToCSV implements ProfilerStackAnalyzer<Void> {
  private final String _filePath;

  public ProfilerStackToCSV(String filePath) {
    _filePath = filePath;
  }

  @Override
  public Void analyze(ProfilerStack profilerStack) {
    // The file is created or overwritten. Try-with-resources closes it also when writing fails.
    try (PrintWriter writer = new PrintWriter(_filePath, StandardCharsets.UTF_8)) {
      writer.println("Offset (ms),Path,Elapsed Time (ms),Frame Time (ms),Properties");
      for (ProfilerFrame frame : StackFrames.getFrames(profilerStack)) {
        StringBuilder properties = new StringBuilder();
        for (Map.Entry<String, Object> entry : frame.getPropertiesAndCounters().entrySet()) {
          // Pairs are joined with "; " and no separator comes before the first, so all pairs stay
          // in one quoted field.
          properties.append(properties.length() == 0 ? "" : "; ").append(entry.getKey()).append('=').append(entry.getValue());
        }
        writer.println(frame.getOffset() + "," + quote(frame.getPath()) + "," + frame.getElapsedTime() + ","
            + frame.getFrameTime() + "," + quote(properties.toString()));
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return null;
  }

  private static String quote(String value) {
    // The value goes in double quotes with inner quotes doubled, so commas and quotes stay in one
    // field. For example, a"b becomes "a""b".
    return "\"" + value.replace("\"", "\"\"") + "\"";
  }
}
