package com.zalralix.Queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * The queue test program's job: writer threads fill a file queue found by name, each full bucket
 * is written to a .bkt file of the queue's folder, and a flush writes the rest.
 */
public class FileQueueTest {
    @Test
    public void writersFillBucketFiles() throws Exception {
        Path folder = Files.createTempDirectory("queuetest");
        HashMap args = new HashMap();
        args.put("folder", folder.toString());
        Queue.fileQueue("filequeuetest", 3, 1, args, 4, false);
        List<Thread> writers = new ArrayList<Thread>();
        for (int id = 0; id < 5; id++) {
            final int writer = id;
            writers.add(new Thread(() -> {
                for (int i = 0; i < 3; i++) {
                    Queue.find("filequeuetest").add("Filler " + writer + " adding object " + i + "\n");
                }
            }));
        }
        for (Thread t : writers) {
            t.start();
        }
        for (Thread t : writers) {
            t.join();
        }
        Queue q = Queue.find("filequeuetest");
        q.flush();
        assertFalse(q.pending());
        q.deleteQueue();

        List<String> lines = new ArrayList<String>();
        int files = 0;
        try (Stream<Path> s = Files.list(folder)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                assertEquals(p.toString(), true, p.toString().endsWith(".bkt"));
                lines.addAll(Files.readAllLines(p));
                files++;
            }
        }
        // 15 objects: three full buckets of 4, the last 3 by the flush
        assertEquals(4, files);
        Collections.sort(lines);
        assertEquals(15, lines.size());
        assertEquals("Filler 0 adding object 0", lines.get(0));
        assertEquals("Filler 4 adding object 2", lines.get(14));
    }
}
