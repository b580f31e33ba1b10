/*
 * Factory decorator: create builds the wrapped factory's helper from the same configuration and
 * passes it to a new CopyingOpenHelper, together with the context, the stored name and file, and
 * the callback's version.
 */
package unnamed;

import java.io.File;

public class NamedCacheFactory implements SupportOpenHelper.Factory {
  public final String name;
  public final File file;
  public final SupportOpenHelper.Factory factory;

  public NamedCacheFactory(String name, File file, SupportOpenHelper.Factory factory) {
    this.name = name;
    this.file = file;
    this.factory = factory;
  }

  @Override
  public SupportOpenHelper create(SupportOpenHelper.Configuration configuration) {
    return new CopyingOpenHelper(configuration.context, name, file, configuration.callback.version, factory.create(configuration));
  }
}
