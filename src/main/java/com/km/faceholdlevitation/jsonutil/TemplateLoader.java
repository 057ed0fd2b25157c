/*
 * Builds Template objects from JSON, either from bundled asset files or from a template list whose
 * entries point at downloadable archives. Asset templates are read as text, parsed by
 * parseTemplate into styles holding image and text objects, and flagged as bundled. List entries
 * become bare templates holding a thumbnail, a download URL and a category. resolveTemplates then
 * checks whether each entry's template directory already exists on disk. If it does, the entry is
 * replaced by the template parsed from that directory's template.txt, with relative paths turned
 * into file URLs. Failures are printed and fall back to null, an empty or partial list, or the
 * unresolved template.
 */
package com.km.faceholdlevitation.jsonutil;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.text.TextUtils;

import com.km.faceholdlevitation.advanceedit.prefs.AdTimeTracker;
import com.km.faceholdlevitation.adapter.task.TemplateDownloadTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateLoader
{
	/**
	 * The top level must hold category, preview_img and a templatesstyle array, and org.json
	 * throws JSONException if any is missing. Only styles whose type equals "portrait" (ignoring
	 * case) and whose imageObject array is non-empty are kept, so a template may come back with no
	 * styles. Null input gives null, and so does an empty templatesstyle array.
	 */
	private static final Template parseTemplate(String jsontext) throws JSONException
	{
		if (jsontext == null)
		{
			return null;
		}
		JSONObject object = new JSONObject(jsontext);
		String category = object.getString("category");
		String previewImage = object.getString("preview_img");
		JSONArray templatesstylesArray = object.getJSONArray("templatesstyle");
		if (templatesstylesArray != null && templatesstylesArray.length() > 0)
		{
			Template template = new Template();
			template.setCategory(category);
			template.setPreviewImage(previewImage);
			for (int i = 0; i < templatesstylesArray.length(); i++)
			{
				JSONObject templatesstyleObj = templatesstylesArray.getJSONObject(i);
				String type = templatesstyleObj.getString("type");
				if (type.equalsIgnoreCase("portrait"))
				{
					int cwidth = templatesstyleObj.getInt("width");
					int cheight = templatesstyleObj.getInt("height");
					String preview = templatesstyleObj.getString("preview_img_url");
					JSONArray imageObjectArary = templatesstyleObj.getJSONArray("imageObject");
					if (imageObjectArary != null && imageObjectArary.length() > 0)
					{
						TemplateStyle style = new TemplateStyle();
						style.setWidth(cwidth);
						style.setHeight(cheight);
						style.setType(type);
						style.setPreviewUrl(preview);
						style.setObjects(parseObjects(imageObjectArary));
						template.addStyle(style);
					}
				}
			}
			return template;
		}
		return null;
	}

	/**
	 * Output keeps array order. A type containing "image" is checked first, so a type containing
	 * both words becomes an image object. Types containing neither are dropped, so the result can
	 * be shorter than the array.
	 */
	private static List<Object> parseObjects(JSONArray jsonarray) throws JSONException
	{
		List<Object> objects = new ArrayList<Object>();
		for (int j = 0; j < jsonarray.length(); j++)
		{
			JSONObject obj = jsonarray.getJSONObject(j);
			if (obj != null)
			{
				String objtype = obj.getString("type");
				if (objtype != null && objtype.contains("image"))
				{
					objects.add(parseImageObject(obj));
				}
				else if (objtype != null && objtype.contains("text"))
				{
					objects.add(parseTextObject(obj));
				}
			}
		}
		return objects;
	}

	private static TextObjectTemplate parseTextObject(final JSONObject textObjectJson) throws JSONException
	{
		final String positionString = textObjectJson.getString("position");
		// position holds four whitespace-separated integers in left, top, right, bottom order; "10
		// 20 110 70" gives left 10, top 20, right 110 and bottom 70. Extra tokens are ignored.
		// Fewer tokens throw NoSuchElementException and a non-integer throws
		// NumberFormatException. Neither is a JSONException, so callers that catch only that type
		// do not stop them.
		final StringTokenizer sToken = new StringTokenizer(positionString);
		final int textObjectLeft = Integer.parseInt(sToken.nextToken());
		final int textObjectTop = Integer.parseInt(sToken.nextToken());
		final int textObjectRight = Integer.parseInt(sToken.nextToken());
		final int textObjectBottom = Integer.parseInt(sToken.nextToken());
		// scale is read as a string and then parsed, so "1.5" gives 1.5f; rotation is read as an
		// integer and cast to float when stored.
		final float textObjectScale = Float.parseFloat(textObjectJson.getString("scale"));
		final int textObjectRotation = textObjectJson.getInt("rotation");
		final int textObjectOpacity = textObjectJson.getInt("opacity");
		final boolean textObjectLock = textObjectJson.getBoolean("lock");
		final boolean textobjectEditable = textObjectJson.getBoolean("editable");
		final boolean textObjectisBackground = textObjectJson.getBoolean("isBackground");
		final String textContentString = textObjectJson.getString("textcontent");
		final JSONObject jsonPaint = textObjectJson.getJSONObject("paint");
		final String textObjectTextFont = jsonPaint.getString("font");
		// Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
		// IllegalArgumentException for a string it cannot parse.
		final int textObjectTextColor = Color.parseColor(jsonPaint.getString("color"));
		final int textObjectTextSize = jsonPaint.getInt("size");
		final int textObjectTextOpacity = jsonPaint.getInt("opacity");

		TextObjectTemplate textTemplate = new TextObjectTemplate();
		textTemplate.setText(textContentString);
		textTemplate.setLeft(textObjectLeft);
		textTemplate.setTop(textObjectTop);
		textTemplate.setRight(textObjectRight);
		textTemplate.setBottom(textObjectBottom);
		textTemplate.setScale(textObjectScale);
		textTemplate.setRotation((float) textObjectRotation);
		textTemplate.setOpacity(textObjectOpacity);
		textTemplate.setLocked(textObjectLock);
		textTemplate.setEditable(textobjectEditable);
		textTemplate.setBackground(textObjectisBackground);
		textTemplate.setFont(textObjectTextFont);
		textTemplate.setColor(textObjectTextColor);
		textTemplate.setTextSize(textObjectTextSize);
		textTemplate.setTextOpacity(textObjectTextOpacity);
		return textTemplate;
	}

	private static ImageObjectTemplate parseImageObject(JSONObject imageObjectJson) throws JSONException
	{
		final String imageObjectpath = imageObjectJson.getString("imagepath");

		final String positionString = imageObjectJson.getString("position");
		// Uses the same four-integer position format and the same failure cases as
		// parseTextObject.
		final StringTokenizer sToken = new StringTokenizer(positionString);
		final int imageObjectLeft = Integer.parseInt(sToken.nextToken());
		final int imageObjectTop = Integer.parseInt(sToken.nextToken());
		final int imageObjectRight = Integer.parseInt(sToken.nextToken());
		final int imageObjectBottom = Integer.parseInt(sToken.nextToken());
		final float imageObjectScale = Float.parseFloat(imageObjectJson.getString("scale"));
		final int imageObjectRotation = imageObjectJson.getInt("rotation");
		final int imageObjectOpacity = imageObjectJson.getInt("opacity");
		final boolean imageObjectLock = imageObjectJson.getBoolean("lock");
		final boolean imageobjectEditable = imageObjectJson.getBoolean("editable");
		final boolean imageObjectisBackground = imageObjectJson.getBoolean("isBackground");
		boolean swapPhoto = false;

		// isSwapPhoto is the only optional key for image objects; entries without it get false.
		if (imageObjectJson.has("isSwapPhoto"))
			swapPhoto = imageObjectJson.getBoolean("isSwapPhoto");
		else
			swapPhoto = false;
		ImageObjectTemplate imageTemplate = new ImageObjectTemplate();
		imageTemplate.setImagePath(imageObjectpath);
		imageTemplate.setLeft(imageObjectLeft);
		imageTemplate.setTop(imageObjectTop);
		imageTemplate.setRight(imageObjectRight);
		imageTemplate.setBottom(imageObjectBottom);
		imageTemplate.setScale(imageObjectScale);
		imageTemplate.setRotation((float) imageObjectRotation);
		imageTemplate.setOpacity(imageObjectOpacity);
		imageTemplate.setLocked(imageObjectLock);
		imageTemplate.setEditable(imageobjectEditable);
		imageTemplate.setBackground(imageObjectisBackground);
		imageTemplate.setSwapPhoto(swapPhoto);
		return imageTemplate;
	}

	/**
	 * Lines are joined with no separator, so line breaks vanish; this works for JSON as long as no
	 * string value spans lines. Failing to open the asset throws to the caller. A read error is
	 * only printed, and the text read so far is returned.
	 */
	private static final String readAssetText(Context context, String filename) throws IOException
	{
		InputStream inputStream;
		inputStream = context.getAssets().open(filename);
		String text = "";
		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new InputStreamReader(inputStream));
			String read;
			while ((read = in.readLine()) != null)
			{
				text += read;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (inputStream != null)
				{
					inputStream.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return text;
	}

	/**
	 * filename is a file-system path here, not an asset name. Lines are joined and read errors
	 * handled as in readAssetText, while a missing file is thrown as FileNotFoundException.
	 */
	private static final String readFileText(Context context, String filename) throws FileNotFoundException
	{
		InputStream inputStream;
		inputStream = new FileInputStream(filename);
		String text = "";
		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new InputStreamReader(inputStream));
			String read;
			while ((read = in.readLine()) != null)
			{
				text += read;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				inputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return text;
	}

	/**
	 * An IO error from reading the asset propagates to the caller, while malformed JSON is printed
	 * and gives null.
	 */
	static public final Template loadTemplate(Context context, String filename) throws IOException
	{
		String jsonTemplate = readAssetText(context, filename);
		try
		{
			return parseTemplate(jsonTemplate);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	static public List<Template> loadAssetTemplates(Context context, String path)
	{
		final AssetManager manager = context.getResources().getAssets();
		List<Template> templates = new ArrayList<Template>();
		try
		{
			// The try wraps the whole loop, so an IOException from listing or from any one file
			// stops the scan and returns only the templates gathered before it.
			String[] fileNames = manager.list(path);

			// Every entry under path is read as a template file. One that parses is marked as both
			// bundled and downloaded; one that gives no template is skipped.
			for (String fileName : fileNames)
			{
				final Template template = loadTemplate(context, path + "/" + fileName);
				if (template == null)
				{
					continue;
				}
				template.setPath(path + "/" + fileName);
				template.setFromAssets(true);
				template.setDownloaded(true);
				templates.add(template);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return templates;
	}


	/**
	 * Reads the template list JSON from the given asset, stores it together with
	 * the current time, and builds a template for each entry of the list.
	 *
	 * @param context
	 * @param url asset path of the template list
	 * @return
	 */
	static public ArrayList<Template> loadRemoteTemplates(Context context, String url)
	{
		ArrayList<Template> templates = new ArrayList<Template>();
		String jsonString = null;
		try
		{
			// If the asset cannot be read, the exception skips both saves and jsonString stays
			// null, so no entries are built.
			jsonString = readAssetText(context, url);

			// The time is stored under the string form of url's hash code, while the content is
			// stored under url itself.
			AdTimeTracker.saveTime(context, System.currentTimeMillis(), url.hashCode() + "");
			AdTimeTracker.saveContent(context, jsonString, url);
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		
		
		try
		{
			if (!TextUtils.isEmpty(jsonString))
			{
				final JSONObject object = new JSONObject(jsonString);
				// A JSONException on any entry ends the loop but keeps the entries already added.
				JSONArray array = object.getJSONArray("crazaart");
				for (int i = 0; i < array.length(); i++)
				{
					final JSONObject templateObject = array.getJSONObject(i);

					final String thumbUrl = fixUrl(templateObject.getString("thumbnail_url"));

					// The entry's server path is appended to a fixed base before the slash repair
					// is applied.
					final String downloadUrl = fixUrl("http://cdn.example/pictureinhole/" + templateObject.getString("server_template_zip_url"));
					String category = templateObject.getString("category");
					boolean isfree = false;
					// isProTemp is optional; when it is absent, false is passed to setPro.
					if (templateObject.has("isProTemp"))
					{
						isfree = templateObject.getBoolean("isProTemp");
					}

					final Template template = new Template();
					template.setPreviewImage(thumbUrl);
					template.setDownloadUrl(downloadUrl);
					template.setDownloaded(false);
					template.setCategory(category);
					template.setPro(isfree);
					templates.add(template);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// With no entries this still returns a new, empty list.
		return resolveTemplates(context, templates);
	}

	// Restores the second slash after the scheme where it has been collapsed.
	private static String fixUrl(String url)
	{
		// If either full scheme form appears anywhere, the string is returned untouched. Otherwise
		// every "https:/" and "http:/" is widened, so a value that starts with "http:/" gains its
		// second slash. Replacing "http:/" after "https:/" leaves the already widened https form
		// alone, since its "s" comes before the colon.
		if (url.contains("https://") || url.contains("http://"))
		{

		}
		else
		{
			if (url.contains("https:/") || url.contains("http:/"))
			{
				url = url.replace("https:/", "https://");
				url = url.replace("http:/", "http://");
			}
		}
		return url;
	}

	/**
	 * Keeps source order and size, with one output per input. A template resolved from disk
	 * already has its download URL set in resolveTemplate; the copy here covers one that comes
	 * back without it.
	 */
	private static ArrayList<Template> resolveTemplates(Context context, List<Template> source)
	{
		ArrayList<Template> resolvedTemplates = new ArrayList<Template>();
		for (Template template : source)
		{
			Template resolved = resolveTemplate(context, template);
			if (resolved.getDownloadUrl() == null)
			{
				resolved.setDownloadUrl(template.getDownloadUrl());
			}
			resolvedTemplates.add(resolved);
		}
		return resolvedTemplates;
	}

	/**
	 * Returns source unchanged when it is null, has no download URL, has no existing directory, or
	 * its template.txt cannot be read or parsed. Otherwise it returns a new template built from
	 * that file, with file URLs applied and marked as downloaded. Of the source's fields, this
	 * method carries over only the download URL.
	 */
	public static Template resolveTemplate(Context context, Template source)
	{
		if (source == null)
		{
			return source;
		}
		if (source.getDownloadUrl() == null)
		{
			return source;
		}

		// TemplateDownloadTask maps the download URL to the local directory where that template's
		// files are expected.
		File dir = TemplateDownloadTask.getTemplateDir(context, source.getDownloadUrl());
		if (dir == null || !dir.exists() || dir.isDirectory() == false)
		{
			return source;
		}

		final String path = new File(dir, "template.txt").getPath();
		Template template;
		String fileText = null;
		try
		{
			fileText = readFileText(context, path);
			template = parseTemplate(fileText);
			if (template == null)
			{
				return source;
			}
			template.setDownloadUrl(source.getDownloadUrl());
			// applyFilePaths adds its prefix unconditionally, so it must run exactly once, while
			// the paths are still relative to dir.
			applyFilePaths(dir, template);
			template.setDownloaded(true);
			return template;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return source;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return source;
		}
	}

	private static void applyFilePaths(File dir, Template template)
	{
		String dirPath = dir.getPath();
		template.setPreviewImage("file://" + dirPath + "/" + template.getPreviewImage());
		for (TemplateStyle style : template.getStyles())
		{
			style.setPreviewUrl("file://" + dirPath + "/" + style.getPreviewUrl());
			for (Object o : style.getObjects())
			{
				if (o instanceof ImageObjectTemplate)
				{
					((ImageObjectTemplate) o).setImagePath("file://" + dirPath + "/" + ((ImageObjectTemplate) o).getImagePath());
				}
			}
		}
	}

}
