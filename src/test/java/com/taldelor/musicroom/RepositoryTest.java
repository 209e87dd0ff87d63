/*
 * Checks the app's network layer against the local server: a successful answer reaches the
 * subscriber as the bare list, delivered on the main looper's thread, and refused calls reach the
 * error callback carrying the server's message. Each test subscribes first, then lets
 * host.runUntil pump the app until the AtomicReferences are filled or ten seconds pass, so the
 * asserts only run after delivery.
 */
package com.taldelor.musicroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.taldelor.musicroom.bean.CountryInfo;
import com.taldelor.musicroom.module.AllNetModule;
import com.taldelor.musicroom.repository.MusicRepository;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The network layer: the envelope unwrapped on the main thread, a refusal turned into an error with its message. */
public class RepositoryTest extends AppTest {

    @Test
    public void dataArrivesUnwrappedOnTheMainThread() {
        // The references carry results out of the callbacks; null means nothing has arrived yet,
        // which is exactly what runUntil polls for.
        AtomicReference<List<CountryInfo>> countries = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        new AllNetModule().getCountryList().subscribe(list -> {
            thread.set(Thread.currentThread());
            countries.set(list);
        });
        host.runUntil(() -> countries.get() != null, 10000);
        assertNotNull(countries.get());
        assertFalse(countries.get().get(0).getCountryEn().isEmpty());
        // Comparing thread identity shows the result was delivered on the main looper's thread,
        // not on the thread that did the request.
        assertSame(Looper.getMainLooper().getThread(), thread.get());
    }

    @Test
    public void refusalsBecomeErrorsWithTheServersMessage() {
        AtomicReference<Throwable> notFound = new AtomicReference<>();
        new AllNetModule().getProvinceList("XX").subscribe(list -> { }, notFound::set);
        AtomicReference<Throwable> noSession = new AtomicReference<>();
        new MusicRepository().getUserInfo("").subscribe(user -> { }, noSession::set);

        // Both refused requests were started before this wait, so they run side by side; the wait
        // ends only once both errors are in.
        host.runUntil(() -> notFound.get() != null && noSession.get() != null, 10000);
        assertEquals("no such country: XX", notFound.get().getMessage());
        assertEquals("not logged in", noSession.get().getMessage());
    }
}
