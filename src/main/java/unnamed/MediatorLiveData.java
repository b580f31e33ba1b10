/*
 * LiveData2 subclass holding Source entries in an IterableMap keyed by their LiveData. onActive
 * passes every Source to its LiveData's a method, and onInactive passes each one to b. A Source
 * forwards a value to its observer only when the LiveData's f field differs from the value seen at
 * the last forward.
 */
package unnamed;

import androidx.lifecycle.LiveData;

import java.util.Iterator;
import java.util.Map;

public class MediatorLiveData<T> extends LiveData2<T> {
  public IterableMap<LiveData<?>, MediatorLiveData.Source<?>> sources = new IterableMap<>();

  @Override
  public void onActive() {
    Iterator iterator = this.sources.iterator();

    while(iterator.hasNext()) {
      java.util.Map.Entry<LiveData<?>, MediatorLiveData.Source<?>> entry = (Map.Entry)iterator.next();
      MediatorLiveData.Source source = (MediatorLiveData.Source)entry.getValue();
      source.liveData.a(source);
    }

  }

  @Override
  public void onInactive() {
    Iterator iterator = this.sources.iterator();

    while(iterator.hasNext()) {
      java.util.Map.Entry<LiveData<?>, MediatorLiveData.Source<?>> entry = (Map.Entry)iterator.next();
      MediatorLiveData.Source source = (MediatorLiveData.Source)entry.getValue();
      source.liveData.b(source);
    }

  }

  public static class Source<V> implements Observer2<V> {
    public final LiveData<V> liveData;
    public final Observer2<? super V> observer;
    /**
     * Starts at -1, so the first onChanged forwards unless f is also -1. Repeat calls with an
     * unchanged f are dropped.
     */
    public int lastVersion = -1;

    public Source(LiveData<V> liveData, final Observer2<? super V> observer) {
      this.liveData = liveData;
      this.observer = observer;
    }

    /**
     * Makes the same a call for this one Source that onActive makes for every entry.
     */
    public void plug() {
      this.liveData.a(this);
    }

    @Override
    public void onChanged(V v) {
      if (this.lastVersion != this.liveData.f) {
        this.lastVersion = this.liveData.f;
        this.observer.onChanged(v);
      }
    }
  }
}
