package com.ixleria.common.update.api;

import com.ixleria.Update;
import com.ixleria.common.update.impl.UpdateManagerImpl;
import com.ixleria.core.directory.Lookup;
import com.ixleria.io.FileUtils;
import com.ixleria.io.HttpClientFactory;
import com.ixleria.io.IStreamListener;
import com.ixleria.io.StreamUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Downloads an update and extracts it
 */
public class BasicRetriever {

	protected Update update = null;

	protected String tempLocation = null;
	protected String unzipLocation = null;
	protected String updateInstallUniqueKey = null;
	
	protected GetMethod httpget = null;
	
	protected static Log log = LogFactory.getLog(BasicRetriever.class.getName());
	
	public BasicRetriever(){
		
	}
	
	public BasicRetriever(Update update){
		this.update = update;
	}
	
	public void start() throws Exception{
		try{
			if (retrieve()) {
				if (extract()) {
					if (saveProperties()) {
						if (cleanup()) {

						}
					}
				}
			}
		}catch(Exception e){
			log("Update failed.  Rolling back update.  Reason: "+e.getMessage());
			
			log.debug("", e);
			
			try{
				cleanup();
			}catch(Exception e2){}
			rollback();
			
			throw e;
		}
	}
	
	
	protected boolean rollback(){
		//delete zip file
		try{
			new File(getTempLocation()).delete();
		}catch(Exception e){}
		
		try{
			//delete unzipped location
			deleteDirectory(new File(getUnzipLocation()));
		}catch(Exception e){}
		
		return true;
	}
	
	protected boolean cleanup(){
		if(httpget!=null){
			httpget.releaseConnection();
		}
		return true;
	}
	
	public boolean retrieve() throws Exception{
    	log("Trying to download update from: "+this.update.getUpdateURL());
		InputStream in = getUpdateInputStream();
		OutputStream out = getTempOutputStream();
		try {
			StreamUtils.pipe(in, out, true, true, new IStreamListener(){
				public void updateTotal(int bytesLoadedTotal) {
					if(getUpdateManager()!=null) getUpdateManager().fireUpdateMessage("received:"+bytesLoadedTotal+" bytes");
				}
			});
			return true;
		} catch (Exception e1) {
			BasicRetriever.log("error: unable to retrieve update "+this.update.getName()+" from "+this.update.getUpdateURL());
			throw e1;
		}
	}
	
	public boolean extract() throws Exception{
		BasicRetriever.log("Extracting file "+getTempLocation()+" to "+getUnzipLocation()+"...");
		unzip(getTempLocation(), getUnzipLocation());
		BasicRetriever.log("Extraction complete.");
		return true;
	}
	
	protected boolean saveProperties() throws Exception{
		Properties properties = new Properties();
		FileOutputStream fos = null;
		
		Properties updateProperties = this.update.getProperties();
		Iterator it = updateProperties.keySet().iterator();
		while(it.hasNext()){
			String key = (String)it.next();
			String value = updateProperties.getProperty(key);
			if(key.startsWith("update.")){
				if(value!=null && !"".equals(value)){
					properties.put(key, value);
				}
			}
		}

		fos = new FileOutputStream(getUnzipLocation()+"/../update.properties");
		try{
			properties.store(fos, "do not edit!");
		}finally{
			fos.close();
		}
		
		return true;
	}
	
	
	
	
	protected InputStream getUpdateInputStream() throws Exception{
		String url = this.update.getUpdateURL();

		InputStream in = null;
		if(url.startsWith("http://")){
			HttpClient client = HttpClientFactory.getHttpClient();

			httpget = new GetMethod(url);
			int result = client.executeMethod(httpget);
			if (result == 200) {
				in = httpget.getResponseBodyAsStream();
			}
		}else{
			in = new URL(url).openStream();
		}				
		return in;
	}
	
	protected OutputStream getTempOutputStream() throws Exception{
		FileOutputStream out = null;

		File temporaryLocation = new File(getTempLocation());
		temporaryLocation.deleteOnExit();
		out = new FileOutputStream(temporaryLocation);
		
		return out;
	}
	
	
	/**
	 * This is the downloaded update archive (key.zip)
	 * @throws IOException
	 */
	protected String getTempLocation()throws IOException{
		if(tempLocation==null){
			tempLocation = System.getProperty("designer.dir")+"/.temp/"+getUpdateInstallUniqueKey()+".zip";
			new File(FileUtils.getCanonicalPath(tempLocation)).getParentFile().mkdirs();
		}
		return tempLocation;
	}
	
	/**
	 * this is the folder the update is extracted to.  (.updates/incoming/key/data)
	 * @throws IOException
	 */
	protected String getUnzipLocation()throws IOException{
		if(unzipLocation==null){
			unzipLocation = System.getProperty("designer.dir")+"/.updates/incoming/"+getUpdateInstallUniqueKey()+"/data";
			//create the parent directories
			new File(FileUtils.getCanonicalPath(unzipLocation)).getParentFile().mkdirs();
		}
		return unzipLocation;
	}

	protected String getUpdateInstallUniqueKey(){
		if(this.updateInstallUniqueKey==null){
			this.updateInstallUniqueKey = this.update.getUpdateId()+"-"+System.currentTimeMillis();
		}
		return this.updateInstallUniqueKey;
	}
	
	
	protected static void log(Object message){
		if(log!=null){
			log.trace(message);
		}
		
		System.out.println(message);
		if(getUpdateManager()!=null) getUpdateManager().fireUpdateMessage(message);
	}
	
	protected static UpdateManagerImpl getUpdateManager(){
		return (UpdateManagerImpl)Lookup.get(UpdateManagerImpl.OID);
	}
	
	/** Unzip a zip file. Will make directories if necessary
	 * 
	 * @param zipfile The name of an input .zip file
	 * @param outLocation an output directory
	 */
	 public static void unzip(String zipfile, String outLocation) throws IOException
	  {
		 File out= new File( FileUtils.getCanonicalPath(outLocation));
		 System.out.println(FileUtils.getCanonicalPath(out));
		 //create all the directories if they don't exist
		 out.getParentFile().mkdirs();
		 
		 //get files in zip for logging
		 int fileCount=0;
		 BufferedInputStream bufferedInput= new BufferedInputStream(new FileInputStream( zipfile));
		 ZipInputStream inZip=new ZipInputStream(bufferedInput);
		 ZipEntry entry;
		 try{
		 while ((entry=inZip.getNextEntry())!=null )
		 {
			if(entry.isDirectory()){
				//do nothing;
			}else{
				fileCount++;
			}
		 }
		 }finally{
		 inZip.close();
		 }
		 log("unzipping "+fileCount+"files");

		 //get files and write them out
		 File baseDir = new File(outLocation).getCanonicalFile();
		 bufferedInput= new BufferedInputStream(new FileInputStream( zipfile));
		 inZip=new ZipInputStream(bufferedInput);
		 try{
		 while ((entry=inZip.getNextEntry())!=null )
		 {
			if(entry.isDirectory()){
				//do nothing;
			}else{
				String target = outLocation+"/"+ entry.getName();
				if(!isInsideDirectory(baseDir, new File(target))){
					inZip.close();
					throw new IOException("Zip entry is outside of the target directory: "+entry.getName());
				}
				unzipHelper(inZip,target);
			}
		 }
		   
		 }finally{
		//close the stream
		inZip.close();
		 }
	}
	 
	 private static boolean isInsideDirectory(File baseDir, File candidate) throws IOException{
		 String basePath = baseDir.getCanonicalPath();
		 String path = candidate.getCanonicalPath();
		 String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		 return path.startsWith(prefix);
	 }
	 
	 /**
	  * Helper method for unzip()
	  * @param zip the zipfile we're working with
	  * @param curFileName the name of the file we're unzipping
	  */
	 public static void unzipHelper(ZipInputStream zip, String curFileName) 
	  throws IOException{
		  	if(curFileName.startsWith(System.getProperty("designer.dir"))){
		  		log("unzip " + curFileName.substring(System.getProperty("designer.dir").length(), curFileName.length()));
		  	}else{
		  		log("unzip " + curFileName);
		  	}
		  
			File newFile = new File(curFileName);
		   
			//create all non-existing folders
			//else you will hit FileNotFoundException for compressed folder
			new File(newFile.getParent()).mkdirs();
			FileOutputStream uncompressedFile=new FileOutputStream( newFile );
			try{
			byte[] buf=new byte[512];
			int len1;
			while ((len1=zip.read(buf))!=-1 )
		    {   
				uncompressedFile.write(buf,0,len1);
		    }
			}finally{
			uncompressedFile.close();
			}
	  }
	 
	 public static boolean deleteDirectory(File path) {
		    if( path.exists() ) {
		      File[] files = path.listFiles();
		      for(int i=0; i<files.length; i++) {
		         if(files[i].isDirectory()) {
		           deleteDirectory(files[i]);
		         }
		         else {
		           files[i].delete();
		         }
		      }
		    }
		    return( path.delete() );
		  }
	
	
	//for testing only
	public static void main(String[] args) throws Exception{
		Update update = new Update(System.getProperties());
		BasicRetriever r = new BasicRetriever(update);
		r.start();
	}
}
