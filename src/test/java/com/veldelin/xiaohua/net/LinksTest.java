/*
 * Checks Links against the JokeServer that TestServer starts, and checks the XML parsers of Type,
 * Joke and Picture directly on literal Response texts. The round trip covers type lists, a joke
 * page, the hot list, a detail, pictures, suggested apps and client info. Another test loads an
 * image through AsyncImageLoader into the cache and its main-thread callback. The rest cover
 * absent optional tags and empty, out-of-range or unreachable answers.
 */
package com.veldelin.xiaohua.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.veldelin.storage.CacheDirectory;

import com.veldelin.xiaohua.TestServer;
import com.veldelin.xiaohua.model.APP;
import com.veldelin.xiaohua.model.ClientInfo;
import com.veldelin.xiaohua.model.Joke;
import com.veldelin.xiaohua.model.Picture;
import com.veldelin.xiaohua.model.Type;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

	// Other tests may add jokes as the newest of a type, so this checks what stays: the oldest page.
	@Test
	public void roundTripThroughStandIn() {
		String base = TestServer.start();
		Links links = new Links();

		List<Type> types = links.getJokeTypeList();
		assertEquals(5, types.size());
		assertEquals("幽默笑话", types.get(0).typeName);
		assertTrue(types.get(0).totalPage >= 3);
		// A joke type starts at its last page, so currentPage equals totalPage.
		assertEquals(types.get(0).totalPage, types.get(0).currentPage);
		assertEquals(7, links.getPictureTypeList().size());

		List<Joke> page = links.getJokeList(1, 1);
		assertEquals(10, page.size());
		assertEquals(46, page.get(0).id);
		assertEquals(1, page.get(9).id);
		assertEquals(types.get(0).totalPage, page.get(0).totalPage);
		// Type -2 gives the hot list, ordered by falling popularity.
		List<Joke> hot = links.getJokeList(-2, 1);
		assertEquals(120, hot.get(0).id);
		assertTrue(hot.get(0).popularity >= hot.get(1).popularity);

		Joke joke = links.getJokeDetail(page.get(9));
		assertEquals(1, joke.id);
		assertEquals("迟到", joke.title);
		assertTrue(joke.contentDetail.startsWith("老师问小明为什么迟到"));

		List<Picture> pictures = links.getPictureList(11, 1);
		assertEquals(4, pictures.size());
		assertEquals("倒着长的树", pictures.get(0).title);
		// Picture addresses come back absolute, prefixed with the server's base URL.
		assertEquals(base + "/img/p1.png", pictures.get(0).imageUrl);
		assertEquals(base + "/img/p1_s.png", pictures.get(0).imageThumbnailUrl);

		List<APP> apps = links.getSuggestApps();
		assertEquals(3, apps.size());
		assertEquals("开心词典", apps.get(0).title);

		ClientInfo client = links.getClientInfo();
		assertEquals(3, client.version);
		assertEquals(base + "/download/xiaohua-3.apk", client.apkUrl);
	}

	@Test
	public void imageIsDownloadedIntoCacheAndCalledBackOnMainThread() throws Exception {
		String url = TestServer.start() + "/img/p2_s.png";
		final Drawable[] loaded = new Drawable[1];
		AsyncImageLoader loader = new AsyncImageLoader();
		// Nothing is cached yet, so the call returns null and the callback comes later.
		assertNull(loader.loadDrawable(url, null, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
				assertEquals(Looper.getMainLooper(), Looper.myLooper());
				loaded[0] = imageDrawable;
			}
		}));
		// Up to 100 × 100 ms = 10 s. Idling the main looper delivers the callback posted by the
		// loader's worker.
		for (int i = 0; i < 100 && loaded[0] == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(loaded[0]);
		// Now served at once from memory as the same Drawable object, so a null callback is never
		// needed.
		assertSame(loaded[0], loader.loadDrawable(url, null, null));
		File file = ImageHelper.generateImageFile(new URL(url));
		assertTrue(file.getPath().startsWith(CacheDirectory.getPath()) && file.length() > 0);
	}

	@Test
	public void parsedPageIsNewestFirstAndStartsAtLastPage() {
		List<Type> types = Type.constructJokeTypeListFromResponse(new Response("<root><display><leibieid>2</leibieid>"
				+ "<leibie>冷笑话</leibie><jieshao>冷</jieshao><zongyeshu>12</zongyeshu></display></root>"));
		// With no current-page tag, currentPage starts at the last page, here zongyeshu = 12.
		assertEquals(12, types.get(0).currentPage);
		List<Joke> jokes = Joke.constructJokeListFromResponse(new Response("<root>" + joke(7, "<dangqianye>12</dangqianye>")
				+ joke(8, "<dangqianye>12</dangqianye>") + "</root>"), 2);
		assertEquals(8, jokes.get(0).id);
		assertEquals(7, jokes.get(1).id);
		assertEquals(12, jokes.get(0).currentPage);
		Picture picture = Picture.constructPictureFromResponse(new Response("<root><display><biaoti>t</biaoti><zuozhe>a</zuozhe>"
				+ "<riqi>d</riqi><leibie>l</leibie><leibieid>11</leibieid><tupiandizhi1>p.png</tupiandizhi1>"
				+ "<tupiandizhi2>p_s.png</tupiandizhi2></display></root>"), 5);
		// tupiandizhi2 becomes the thumbnail. Parsed directly, the relative path is not prefixed
		// with any base.
		assertEquals("p_s.png", picture.imageThumbnailUrl);
	}

	@Test
	public void missingOptionalTagKeepsDefaults() {
		// Without dangqianye, currentPage falls back to 1. The type comes from the leibie text.
		Joke joke = Joke.constructJokeListFromResponse(new Response("<root>" + joke(7, "") + "</root>"), 2).get(0);
		assertEquals("冷笑话", joke.type);
		assertEquals(1, joke.currentPage);
		assertEquals(0, joke.popularity);
	}

	@Test
	public void emptyOrFailedAnswerGivesNothing() {
		String url = TestServer.start();
		assertTrue(Joke.constructJokeListFromResponse(new Response("<root></root>"), 1).isEmpty());
		// A page past the end gives an empty list, not an error.
		assertTrue(new Links().getJokeList(1, 999).isEmpty());
		// Nothing listens on port 1, so every request fails. The finally block puts the real URL
		// back for later tests in the same JVM.
		System.setProperty("veldelin.server.url", "http://127.0.0.1:1");
		try {
			assertTrue(new Links().getJokeTypeList().isEmpty());
			assertNull(new Links().getClientInfo());
		} finally {
			System.setProperty("veldelin.server.url", url);
		}
	}

	private static String joke(int id, String optional) {
		// The optional text goes between jianjie and zongyeshu, so a test can add or leave out
		// tags such as dangqianye.
		return "<display><id>" + id + "</id><biaoti>t</biaoti><zuozhe>a</zuozhe><riqi>2012-03-01</riqi><leibie>冷笑话</leibie>"
				+ "<leibieid>2</leibieid><jianjie>j</jianjie>" + optional + "<zongyeshu>12</zongyeshu><dianjishu>5</dianjishu>"
				+ "<zan>1</zan><pinglunshu>0</pinglunshu></display>";
	}
}
