/*
 * Adapts a pager adapter by passing each page call straight to a wrapped instance, while keeping
 * its own list of data set observers. The constructor subscribes to the wrapped adapter, so a
 * change there is announced again through this wrapper to whoever registered on it. Observer
 * registration is the one part that is not delegated: it goes to a local observable instead of the
 * wrapped adapter.
 */
package com.calvoto.bestmp3audioeditor.widget.rtlpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Delegates every call to a wrapped adapter and forwards its data set
 * changes to the observers registered on this adapter.
 */
class PagerAdapterWrapper extends PagerAdapter {

    private final PagerAdapter wrapped;
    /**
     * Observers registered on this wrapper are kept here, not in the base class or the wrapped
     * adapter, because register and unregister are overridden to use this observable.
     */
    private final DataSetObservable observers = new DataSetObservable();

    protected PagerAdapterWrapper(PagerAdapter wrapped)
    {
        this.wrapped = wrapped;
        this.wrapped.registerDataSetObserver(new DataSetObserver()
        {
            @Override
            public void onChanged()
            {
                // notifyDataSetChanged is not overridden, so this runs the base class's own
                // notification before the local observers hear of the change.
                PagerAdapterWrapper.super.notifyDataSetChanged();
                observers.notifyChanged();
            }

            @Override
            public void onInvalidated()
            {
                // Invalidation reaches only the local observers, and the base class notification
                // is not run here.
                observers.notifyInvalidated();
            }
        });
    }

    /**
     * Page lifecycle and item calls from here on pass their arguments and results through
     * unchanged, positions included.
     */
    @Override
    public void startUpdate(ViewGroup container)
    {
        wrapped.startUpdate(container);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return wrapped.getPageTitle(position);
    }

    @Override
    public Parcelable saveState()
    {
        return wrapped.saveState();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return wrapped.isViewFromObject(view, object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        wrapped.destroyItem(container, position, object);
    }

    public PagerAdapter getWrappedAdapter()
    {
        return wrapped;
    }

    @Override
    public void finishUpdate(ViewGroup container)
    {
        wrapped.finishUpdate(container);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
        observers.registerObserver(observer);
    }

    @Override
    public int getItemPosition(Object object)
    {
        return wrapped.getItemPosition(object);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        observers.unregisterObserver(observer);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        return wrapped.instantiateItem(container, position);
    }

    @Override
    public int getCount()
    {
        return wrapped.getCount();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader)
    {
        wrapped.restoreState(state, loader);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        wrapped.setPrimaryItem(container, position, object);
    }

    @Override
    public float getPageWidth(int position)
    {
        return wrapped.getPageWidth(position);
    }
}
