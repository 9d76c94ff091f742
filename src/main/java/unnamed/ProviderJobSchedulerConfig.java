/*
 * A Factory whose get() builds the SchedulerConfig for the datatransport job scheduler around the
 * SchedulerStore from the injected provider.
 */
package unnamed;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import javax.inject.Provider;

/**
 * JobScheduler配置提供者
 */
public final class ProviderJobSchedulerConfig implements Factory {
  private final Provider<SchedulerStore> provider;

  public ProviderJobSchedulerConfig(Provider<SchedulerStore> provider) {
    this.provider = provider;
  }

  @Override
  public Object get() {
    SchedulerConfig config = schedulerConfig(provider.get());
    // A null config throws here with this message instead of being returned.
    TextureUtils.checkNotNull(config, "Cannot return null from a non-@Nullable @Provides method");
    return config;
  }

  /**
   * Gives DEFAULT, HIGHEST and VERY_LOW each a ConfigValue with two values set through a() and
   * b(); only VERY_LOW also gets an unmodifiable flag set of NETWORK_UNMETERED and DEVICE_IDLE,
   * and the store is passed to the builder before it is built.
   */
  private static SchedulerConfig schedulerConfig(SchedulerStore store) {
    //为三种事件优先级设置配置
    return new SchedulerConfig.Builder()
        .a(
            EventPriority.DEFAULT,
            SchedulerConfig.ConfigValue.d().a(30000L).b(86400000L).a())
        .a(
            EventPriority.HIGHEST,
            SchedulerConfig.ConfigValue.d().a(1000L).b(86400000L).a())
        .a(
            EventPriority.VERY_LOW,
            SchedulerConfig.ConfigValue.d()
                .a(86400000L)
                .b(86400000L)
                .a(
                    Collections.unmodifiableSet(
                        new HashSet<>(
                            Arrays.asList(
                                SchedulerConfig.Flag.NETWORK_UNMETERED,
                                SchedulerConfig.Flag.DEVICE_IDLE))))
                .a())
        .a(store)
        .a();
  }
}
