/*
 * Dagger component that hands out a singleton repository and database, and closing it closes the
 * database returned by getDatabase.
 */
package unnamed;

import dagger.Component;

import java.io.Closeable;
import java.io.IOException;

import javax.inject.Singleton;

@Singleton
abstract class AppComponent implements Closeable {

  abstract Repository getRepository();

  abstract AppDatabase getDatabase();

  @Override
  public void close() throws IOException {
    getDatabase().close();
  }

  @Component.Builder
  interface Builder {
  }
}
