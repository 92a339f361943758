/*
 * Parses a blog-list XML response into BlogBase objects, choosing a subclass for each item from
 * that item's first attribute. getBlog walks the pull-parser events once: an item start builds
 * fresh objects for all seven type codes, field tags fill either the open attach or forward entry
 * or the current item, and end tags file attachments into the item and the item into the result
 * list. All parsing state lives in fields, so one instance should not parse two streams at once.
 * getListNum reports the total read from the last list tag.
 */
package txke.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import txke.entity.BefriendBlog;
import txke.entity.BlogBase;
import txke.entity.ConcessionsInfoBlog;
import txke.entity.EvaluationBlog;
import txke.entity.FreeBlog;
import txke.entity.OrganizedTourBlog;
import txke.entity.Picture;
import txke.entity.TravelBlog;
import txke.tools.UiUtils;

public class BlogXmlParser {
	/**
	 * Scratch Picture used while collecting type 5 images into picList.
	 */
	private Picture pic;
	/**
	 * Images for the current type 5 item; recreated by initBlogType at every item start and handed
	 * to the BefriendBlog when the item ends.
	 */
	private ArrayList<Picture> picList;
	/**
	 * Result list, created at START_DOCUMENT and returned by getBlog.
	 */
	private ArrayList<BlogBase> mBblogList;
	/**
	 * Attachment or forward being filled; while it is non-null, shared field tags go to it instead
	 * of the item, and it goes back to null at its end tag.
	 */
	private BlogBase attach;
	/**
	 * Attachments of the current item, created lazily on the first attach or forward so an item
	 * without any gets null, and cleared after each item.
	 */
	private ArrayList<BlogBase> attachList;
	/**
	 * Type code of the open item, used as the index into BlogType; -1 outside an item, so tags
	 * there can only reach an open attachment.
	 */
	private int m_blogType=-1;
	/**
	 * Value of the total attribute on the list tag, exposed through getListNum; stays 0 until such
	 * a tag is parsed.
	 */
	private int total;
	private String mBlogSortNum;
	/**
	 * One instance per type code 0 to 6; during an item only the slot at m_blogType is filled.
	 */
	private BlogBase[] BlogType;
	
	/**
	 * Called at each item start: rebuilding all seven slots means an object already added to the
	 * result list is never written to again, and picList starts empty for each item.
	 */
	private void initBlogType(){
	
		BlogType = new BlogBase[7];
		BlogType[0] = new BlogBase();//商品博客
		BlogType[1] = new OrganizedTourBlog();//组团游
		BlogType[2] = new EvaluationBlog();//找人品
		BlogType[3] = new ConcessionsInfoBlog();//让利信息
		BlogType[4] = new TravelBlog();//行业美图
		BlogType[5] = new BefriendBlog();//交友职位
		BlogType[6] = new FreeBlog();//自由分类信息
		
		picList = new ArrayList<Picture>();
	}
	
	/**
	 * Consumes and closes the stream, then returns the parsed list, an empty list if there are no
	 * items, or null on an XML or read error. Example: <list total="12"><item
	 * type="5">...</item></list> yields one BefriendBlog and sets total to 12.
	 */
	public ArrayList<BlogBase> getBlog(InputStream in){
        XmlPullParser pullParser =Xml.newPullParser();
        try {
            pullParser.setInput(in, "UTF-8");
            int event=pullParser.getEventType();
            String tag="";
            while(event!=XmlPullParser.END_DOCUMENT){
            	switch(event){
            	   case XmlPullParser.START_DOCUMENT:
            		  mBblogList =new ArrayList<BlogBase>();
            		  break;
            	   case XmlPullParser.START_TAG:
            		  // The sort attribute is kept in mBlogSortNum, and total is parsed to an int
            		  // for getListNum.
            		  if( "list".equals(pullParser.getName()) ){
            			  pullParser.getAttributeValue(null, "from");
            			  mBlogSortNum = pullParser.getAttributeValue(null, "sort");
            			  pullParser.getAttributeValue(null, "total");
            			  total = UiUtils.str2int(pullParser.getAttributeValue(null, "total"));
            		  }
            		  if( "item".equals(pullParser.getName()) ){
            			  // The first attribute, whatever its name, holds the type code; a code
            			  // outside 0 to 6 leaves the item's fields unset and keeps the item out
            			  // of the result.
            			  tag = pullParser.getAttributeValue(0);
            			  m_blogType = UiUtils.str2int(tag);
            			  initBlogType();
            		   }
            		  else if( "attach".equals(pullParser.getName()) || "forward".equals(pullParser.getName()) ){
            			  if(attachList==null)attachList=new ArrayList<BlogBase>();
            			  // Each attach or forward start opens a new BlogBase, typed from its
            			  // first attribute, which collects shared fields until its end tag.
            			  attach = new BlogBase();
            			  int i = UiUtils.str2int(pullParser.getAttributeValue(0));
            			  attach.setType(i);
            		  }
            		  
            		  // Shared fields follow one pattern: the text goes to the open attachment if
            		  // there is one, else to the current item when its type is in range, else it
            		  // is read and dropped.
            		  if( "username".equals(pullParser.getName()) ){
            			  if( null!= attach )
            				  attach.setUsername(new String(pullParser.nextText()));
            			  else
            			      if(m_blogType >= 0 && m_blogType <= 6)
            			         BlogType[m_blogType].setUsername(pullParser.nextText());
            		  }
            		  else if( "nickname".equals(pullParser.getName()) ){
            			  String nickname = pullParser.nextText();
            			  if(null!=attach)
            				  attach.setNickname(nickname);
            			  else
            				  if(m_blogType >= 0 && m_blogType <= 6)
            				      BlogType[m_blogType].setNickname(nickname);
            		  }
            		  else if( "avatarId".equals(pullParser.getName()) ){
            			  String piclink = pullParser.nextText();
            			  // The avatar id becomes a URL through UiUtils.buildPicLink with argument
            			  // 1, while image ids below use argument 4.
            			  String url =  UiUtils.buildPicLink(piclink, 1); 
            			  Picture avatar;
            			  avatar = new Picture(url,null);
            			  if(null!=attach){
            				  attach.setAvatar(avatar);
            			  }
            			  else
            				  if(m_blogType >= 0 && m_blogType <= 6)
            				      BlogType[m_blogType].setAvatar(avatar);
            		  }
            		  else if( "gender".equals(pullParser.getName()) ){
            			  String gender = pullParser.nextText();
            			  // gender and note are kept only for type 5 items and always go to the
            			  // item, even inside an attachment; the text is consumed either way.
            			  if(m_blogType == 5)
            				  ((BefriendBlog)BlogType[m_blogType]).gender = gender;
            		  }
            		  else if( "note".equals(pullParser.getName()) ){
            			  String note = pullParser.nextText();
            			  if(m_blogType == 5)
            				  ((BefriendBlog)BlogType[m_blogType]).note = note;
            		  }
            		  else if( "authorized".equals(pullParser.getName()) ){
            			  int authorized = UiUtils.str2int(pullParser.nextText());
            			  if(null!=attach)
            				  attach.setAuthorized(authorized+"");
            			  else
            				  if(m_blogType >= 0 && m_blogType <= 6)
            				      BlogType[m_blogType].setAuthorized(authorized+"");
            		  }
            		  else if( "piaoCnt".equals(pullParser.getName()) ){
            			  // Post and fan counts are item-only, like qq, mobile, star and specific
            			  // below: inside an attachment they are still written to the current
            			  // item.
            			  int piaoCnt = UiUtils.str2int(pullParser.nextText());
            			  if(m_blogType >= 0 && m_blogType <= 6)
            			      BlogType[m_blogType].blogNum = piaoCnt;
            		  }
            		  else if( "fanCnt".equals(pullParser.getName()) ){
            			  int fanCnt = UiUtils.str2int(pullParser.nextText());
            			  if(m_blogType >= 0 && m_blogType <= 6)
            			      BlogType[m_blogType].fansNum = fanCnt;
            		  }
            		  
            		  else if( "taobaocredit".equals(pullParser.getName()) ){
            			  int taobaocredit = UiUtils.str2int(pullParser.nextText());
            			  if(null!=attach)
            				  attach.setTaobaocredit(taobaocredit);
            			  else
            				  if(m_blogType >= 0 && m_blogType <= 6)
            				      BlogType[m_blogType].setTaobaocredit(taobaocredit);
            		  }
            		  
            		  else if( "type".equals(pullParser.getName()) ){
            			  // A type tag sets the field directly; for types 1 to 6 the item's value
            			  // is overwritten with m_blogType when the item ends, so only type 0
            			  // items and attachments keep it.
            			  int type_attach = UiUtils.str2int(pullParser.nextText());
            			  if(null!=attach)
            				  attach.type = type_attach;
            			  else
            				  if(m_blogType >= 0 && m_blogType <= 6)
            				      BlogType[m_blogType].type = type_attach;
            		  }
            		  else if( "id".equals(pullParser.getName()) ){
            			  String id = pullParser.nextText();
            			  if(null!=attach )
            				  attach.id = id;
            			  else
            				  if(m_blogType >= 0 && m_blogType <= 6)
            				      BlogType[m_blogType].id = id;
            		  }
              		  else if( "pubtime".equals(pullParser.getName()) || "created".equals(pullParser.getName()) ){
            			  // pubtime and created both fill pubtime; if both appear, the later one
            			  // wins.
            			  String pubtime = pullParser.nextText();
               			  if(null!=attach)
            				  attach.pubtime = pubtime;
               			  else
               				  if( m_blogType >= 0 && m_blogType <= 6 )
               				      BlogType[m_blogType].pubtime = pubtime;
            		  }
            		  else if( "title".equals(pullParser.getName()) ){
            			  String title = pullParser.nextText();
              			  if(null!=attach)
            				  attach.title =  title;
              			  else
              				  if(m_blogType >= 0 && m_blogType <= 6 )
             				      BlogType[m_blogType].title = title;
            		  }
            		  else if( "text".equals(pullParser.getName()) ){
            			  String text = pullParser.nextText();
            			  if(null!=attach)
            				  attach.text = text;
            			  else
              				  if(m_blogType >= 0 && m_blogType <= 6 )
            				      BlogType[m_blogType].text = text;
        		     }
            		  else if( "imageId".equals(pullParser.getName()) ){
            			  String piclink = pullParser.nextText();
            			  String url = UiUtils.buildPicLink(piclink, 4); 
            			  // URLs shorter than two characters are ignored. A type 5 item collects
            			  // every image into picList, so two imageId tags give two pictures; every
            			  // other target gets setImage called once per image.
            			  if( url !=null && url.length() > 1 ){
            			      if(null!=attach)
            			    	  attach.setImage(new Picture(url,null));
            			      else
                				  if(m_blogType==5){
                					  pic = new Picture();
                					  pic.picUrl = url;
                					  picList.add(pic);
                				  }
                				  else
                				  if(m_blogType >= 0 && m_blogType <= 6 && m_blogType!=5)
                				      BlogType[m_blogType].setImage(new Picture(url,null));
            			  }
            		  }
            		  else if( "link".equals(pullParser.getName()) ){
            			  String link = pullParser.nextText();
            			  if(null!=attach)
            				  attach.link = link;
            			  else
              				  if(m_blogType >= 0 && m_blogType <= 6 )
             				      BlogType[m_blogType].link = link;
            		  }
            		  else if( "terminal".equals(pullParser.getName()) ){
            			  String terminal = pullParser.nextText();
            			  if(null!=attach)
            				  attach.terminal = terminal;
            			  else
              				  if(m_blogType >= 0 && m_blogType <= 6 )
             				      BlogType[m_blogType].terminal = terminal;
            		  }
            		  else if( "location".equals(pullParser.getName()) ){
            			  String location = pullParser.nextText();
            			  if(null!=attach)
            				  attach.location = location;
            			  else
              				  if(m_blogType >= 0 && m_blogType <= 6 )
             				      BlogType[m_blogType].location = location;
            		  }
            		  
            		  else if( "userType".equals(pullParser.getName()) ){
            			  int userType = UiUtils.str2int(pullParser.nextText());
            			  if(null!=attach)
            				  attach.setUserType(userType);
            			  else
              				  if(m_blogType >= 0 && m_blogType <= 6 )
             				      BlogType[m_blogType].setUserType(userType);
            		  }
            		  else if( "evaluatenum".equals(pullParser.getName()) ){
            			  // Each type stores the count in its own field and form; when no branch
            			  // calls nextText, the text stays as a TEXT event, which the switch
            			  // ignores.
            			  if( m_blogType==2 )
            				  ((EvaluationBlog)BlogType[m_blogType]).evaluatenum = pullParser.nextText();
            			  else
                			  if( m_blogType==3 )
                			      ((ConcessionsInfoBlog)BlogType[m_blogType]).evaluateNum = UiUtils.str2int(pullParser.nextText());
                			  else 
               			      if( m_blogType==4 )
               			          ((TravelBlog)BlogType[m_blogType]).evaluateNum = UiUtils.str2int(pullParser.nextText());
               			      else
                     		      if( m_blogType==6 )
                     			      ((FreeBlog)BlogType[m_blogType]).evaluateNum = UiUtils.str2int(pullParser.nextText());
            		  }
             		  else if( "goodnum".equals(pullParser.getName()) ){
            			  // goodnum and badnum are kept as text for type 2 and as ints for type 5;
            			  // other types skip them.
            			  if( m_blogType==2 )
            				  ((EvaluationBlog)BlogType[m_blogType]).good_num = pullParser.nextText();
            			  if( m_blogType==5 )
            				  ((BefriendBlog)BlogType[m_blogType]).goodNum = UiUtils.str2int(pullParser.nextText());
            		  }
             		  else if( "badnum".equals(pullParser.getName()) ){
            			  if( m_blogType==2 )
            				  ((EvaluationBlog)BlogType[m_blogType]).bad_num = pullParser.nextText();
            			  if( m_blogType==5 )
            				  ((BefriendBlog)BlogType[m_blogType]).badNum = UiUtils.str2int(pullParser.nextText());
            		  }
             		  
              		  else if( "qq".equals(pullParser.getName()) ){
              			  if(m_blogType >= 0 && m_blogType <= 6)
              			      BlogType[m_blogType].qq = pullParser.nextText();
              		  }
               		  else if( "mobile".equals(pullParser.getName()) ){
               			  if(m_blogType >= 0 && m_blogType <= 6)
               			      BlogType[m_blogType].mobile = pullParser.nextText();
               		  }
               		  
               		  else if( "star".equals(pullParser.getName()) ){
               			  if(m_blogType >= 0 && m_blogType <= 6)
               			      BlogType[m_blogType].setStar(pullParser.nextText());
               		  }
               		  else if( "specific".equals(pullParser.getName()) ){
               			  if(m_blogType >= 0 && m_blogType <= 6)
               			      BlogType[m_blogType].setSpecific(pullParser.nextText());
               		  }
               		  
            		  // These type-specific checks run after the shared chain on the same event;
            		  // after nextText the parser sits on that element's END_TAG, so getName still
            		  // returns the name just matched and no branch for a different name can fire.
            		  if( m_blogType == 1 ){
            			  if( "inGroup".equals(pullParser.getName()) ){
            				  ((OrganizedTourBlog)BlogType[m_blogType]).inGroup = pullParser.nextText();
            			  }
            			  else if( "groupId".equals(pullParser.getName()) ){
            				  ((OrganizedTourBlog)BlogType[m_blogType]).groupid = pullParser.nextText();
            			  }
            			  else if( "destination".equals(pullParser.getName()) ){
            				  ((OrganizedTourBlog)BlogType[m_blogType]).destination = pullParser.nextText();
            			  }
            			  else if( "maxnum".equals(pullParser.getName()) ){
            				  ((OrganizedTourBlog)BlogType[m_blogType]).maxNum = UiUtils.str2int(pullParser.nextText());
            			  }
            			  else if( "overduetime".equals(pullParser.getName()) ){
            				  ((OrganizedTourBlog)BlogType[m_blogType]).OverDueTime = pullParser.nextText();
            			  }
              			  else if( "enrollnum".equals(pullParser.getName()) ){
            				  ((OrganizedTourBlog)BlogType[m_blogType]).enrollNum = UiUtils.str2int(pullParser.nextText());
            			  } 
              			  else if( "commentCnt".equals(pullParser.getName()) ){
            				  ((OrganizedTourBlog)BlogType[m_blogType]).commentNum = UiUtils.str2int(pullParser.nextText());
            			  }  
              			  else if( "consultCnt".equals(pullParser.getName()) ){
            				  ((OrganizedTourBlog)BlogType[m_blogType]).consultNum = UiUtils.str2int(pullParser.nextText());
            			  }  
              			  else if( "groupType".equals(pullParser.getName()) ){
            				  ((OrganizedTourBlog)BlogType[m_blogType]).groupType = pullParser.nextText();
            			  }
            		  }
            		  
            		  if( m_blogType == 2 ){
            			  if( "specialStar".equals(pullParser.getName()) ){
            				  ((EvaluationBlog)BlogType[m_blogType]).specialStar = pullParser.nextText();
            			  }
            			  else if( "specialTitle".equals(pullParser.getName()) ){
            				  ((EvaluationBlog)BlogType[m_blogType]).specialTitle = pullParser.nextText();
            			  }
            			  else if( "specialId".equals(pullParser.getName()) ){
            				  ((EvaluationBlog)BlogType[m_blogType]).specialId = pullParser.nextText();
            			  }
            			  else if( "ordinary_num".equals(pullParser.getName()) ){
            				  ((EvaluationBlog)BlogType[m_blogType]).ordinary_num = pullParser.nextText();
            			  }
            		  }
            		  
            		  // For type 5, age, distance and city are tested separately, with education,
            		  // salary and ranknum chained after city; each tag name matches at most one
            		  // of them.
            		  if( m_blogType == 5 ){
            			  if( "age".equals(pullParser.getName()) ){
            				  ((BefriendBlog)BlogType[m_blogType]).age = UiUtils.str2int(pullParser.nextText());
            			  }
            			  if( "distance".equals(pullParser.getName()) ){
            				  ((BefriendBlog)BlogType[m_blogType]).distance = pullParser.nextText();
            			  }
            			  if( "city".equals(pullParser.getName()) ){
            				  ((BefriendBlog)BlogType[m_blogType]).city = pullParser.nextText();
            			  }
            			  else
            				  if( "education".equals(pullParser.getName()) ){
            					  ((BefriendBlog)BlogType[m_blogType]).education = UiUtils.str2int(pullParser.nextText());
            				  }
            				  else
            					  if( "salary".equals(pullParser.getName()) ){
            						  ((BefriendBlog)BlogType[m_blogType]).salary = UiUtils.str2int(pullParser.nextText());
            					  }
            					  else
            						  if( "ranknum".equals(pullParser.getName()) ){
            							  ((BefriendBlog)BlogType[m_blogType]).rankNum = UiUtils.str2int(pullParser.nextText());
            						  }
            		  }else{
            		    // scene is kept only for type 4 and mainType only for type 3; every other
            		    // type ignores them.
            		    if( "scene".equals(pullParser.getName()) ){
        				    if( m_blogType==4 )
        					     ((TravelBlog)BlogType[m_blogType]).scene = pullParser.nextText();
            		    }
            		  
            		    if( "mainType".equals(pullParser.getName()) ){
        				    if( m_blogType==3 )
        					     ((ConcessionsInfoBlog)BlogType[m_blogType]).mainType = pullParser.nextText();
            		     }
            	      }
            		  
            		  break;	
            	   case XmlPullParser.END_TAG:
            		  if( "imageId".equals(pullParser.getName()) ){
               			  pic = null;
               		  }
            		  if( "attach".equals(pullParser.getName()) || "forward".equals(pullParser.getName()) ){
            			  // Files the finished attachment and clears attach, so the following
            			  // shared tags go back to the item.
            			  attachList.add(attach);
            			  attach=null;
            		  }
            		  else if( "item".equals(pullParser.getName()) ){
            			  // An item with an unknown type is dropped here, along with any
            			  // attachments collected for it.
            			  if(m_blogType >= 0 && m_blogType <= 6){
            			  BlogType[m_blogType].attachList = attachList;
            			  // Type 0 keeps whatever its type tag set; every other item gets its
            			  // code, so a type 3 item always reports 3.
            			  if(m_blogType!=0)
            			      BlogType[m_blogType].type = m_blogType;
            			  if(m_blogType == 5)
            				  ((BefriendBlog)BlogType[m_blogType]).pictureList = picList;
            			  mBblogList.add(BlogType[m_blogType]);
            			  // Clearing the slot, then resetting m_blogType and attachList, keeps the
            			  // next item's fields from landing on this one.
            			  BlogType[m_blogType] = null;
            			  }
            			  m_blogType=-1;
            			  attachList=null;
            		  }
            		  break;
            	}
                // Container tags never call nextText, so their END_TAG events reach the switch;
                // leaf tags read by nextText leave the parser on their own END_TAG, and next()
                // steps past it.
                event =pullParser.next();
            }
            // The finally block still runs and closes the stream.
            return mBblogList;
        }catch (XmlPullParserException e) {
           // Errors are printed and the method falls through to return null, discarding any items
           // already parsed.
           e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }finally{
         try{in.close();}catch (IOException e) {e.printStackTrace();}
        }
        return null;
	}
	
	/**
	 * Returns total from the most recent list tag, so it is meaningful only after getBlog.
	 */
	public int getListNum(){
		return total;
	}
}
