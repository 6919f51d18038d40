// Stand-in for the platform's archive storage plugin.
package gw.plugin.archiving;

import entity.RootInfo;

import java.io.InputStream;

public interface IArchiveSource {
  InputStream retrieve(RootInfo rootInfo);
}
