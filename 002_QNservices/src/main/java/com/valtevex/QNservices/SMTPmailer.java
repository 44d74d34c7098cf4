package com.valtevex.QNservices;

import com.valtevex.Basics.Rslt;
import javax.mail.util.ByteArrayDataSource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Class for SMTP mail delivery.
 *
 */
public class SMTPmailer extends Rslt {
	/** No mail service: mails are not sent. */
	private boolean m_noService;
	/** Session to deliver the mail. */
	private Session m_Session;
	/** Transport for mailing. */
	private Transport m_Transp;
	
	/**
	 * Authenticator for SMTP.
	 *
	 */
	private class SmtpAuthenticator extends Authenticator {
		/** Name of the user of the mail account. */
		private String user=null;
		/** User password. */
		private String pwd=null;

		/**
		 * Constructor.
		 * @param user
		 * @param pwd
		 */
		public SmtpAuthenticator(String user, String pwd) {
			this.user=user;
			this.pwd=pwd;
		}
	 
		/**
		 * Deliver credentials.
		 */
		protected PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(user, pwd);
		}
	}

	/**
	 * Set up a SMTPmailer, using a specific account to send mails.
	 * If the SMTPhost equals "DummyNoMail", the mailer will not connect to any account and state OK.
	 * @param p_SMTPhost
	 * @param p_Account = mail account.
	 * @param p_PWD
	 */
	public SMTPmailer(String p_SMTPhost, String p_Account, String p_PWD) {
		// The comparison ignores case. p_SMTPhost must not be null, since this check runs outside
		// the try.
		if (p_SMTPhost.compareToIgnoreCase("DummyNoMail")==0) {
			// m_Session and m_Transp stay null; postMail checks m_noService before it touches
			// them.
			m_noService=true;
			setOK();
		}	else {
			m_noService=false;
			try {
				Properties props = new Properties();
		    props.put("mail.transport.protocol", "smtp");
		    props.put("mail.smtp.host", p_SMTPhost);
		    props.put("mail.smtp.user", p_Account);
		    // With auth on, the session asks SmtpAuthenticator for the credentials when
		    // connecting.
		    props.put("mail.smtp.auth", "true");
		    SmtpAuthenticator auth=new SmtpAuthenticator(p_Account, p_PWD);
		    m_Session = Session.getInstance(props, auth);
		    // Only obtains the transport; postMail connects and closes it for each message.
		    m_Transp = m_Session.getTransport("smtp");
		    setOK();
			} catch (Exception excp) {
				setRsltByExcp(excp);
				addRsltAddInfo("Failed to set up SMTP mail for account '"+p_Account+"' on host '"+p_SMTPhost+"'");
			}
		}
	}

	/**
	 * Build the body of the mail.
	 * @param p_MimeMsg
	 * @param p_PlainTxt
	 * @param p_HtmlTxt
	 * @param p_FileName
	 * @param p_FileData
	 * @param p_FileType adheres MIME type laws. For XML: 'text/plain; charset="UTF-8"'
	 * @return
	 */
	private Rslt buildMessage(MimeMessage p_MimeMsg, String p_PlainTxt, String p_HtmlTxt, String p_FileName, String p_FileData, String p_FileType) {
		Rslt res=new Rslt(true);
		try {
	    // Body: 1st part: Alternative part:
	    MimeMultipart mmpAlt = new MimeMultipart("alternative");
	    // Plain text goes first and HTML last, because in a multipart/alternative the last part is
	    // the preferred one. If both texts are empty the alternative part has no body parts. A
	    // null text throws and makes the result not OK.
	    if (p_PlainTxt.length()>0) {
		    MimeBodyPart mbpPTxt = new MimeBodyPart();
		    mbpPTxt.setContent(p_PlainTxt, "text/plain");
		    mmpAlt.addBodyPart(mbpPTxt);
	    }
	    if (p_HtmlTxt.length()>0) {
		    MimeBodyPart mbpHtml = new MimeBodyPart();
		    mbpHtml.setContent(p_HtmlTxt, "text/html");
		    mmpAlt.addBodyPart(mbpHtml);
	    }
		  // Body final if file attached:
	    if (p_FileName.length()>0) {
		    // With an attachment the structure is mixed(alternative(plain, html), file).
		    MimeMultipart mmpMix = new MimeMultipart("mixed");
		    // Body: 2nd part: file
		    MimeBodyPart mbpFile = new MimeBodyPart();
		    // The file data is sent as UTF-8 bytes, so a text p_FileType should declare charset
		    // UTF-8.
		    byte[] fileBytes=p_FileData.getBytes(StandardCharsets.UTF_8);
		    DataSource src = new ByteArrayDataSource(fileBytes, p_FileType);
		    mbpFile.setDataHandler(new DataHandler(src));
		    mbpFile.setDisposition ("attachment");
		    mbpFile.setFileName(p_FileName);
	    	MimeBodyPart mpbAlt = new MimeBodyPart();
	      mpbAlt.setContent(mmpAlt);
		    mmpMix.addBodyPart(mpbAlt);
		    mmpMix.addBodyPart(mbpFile);
		    p_MimeMsg.setContent(mmpMix);
	    } else { // no file attached
		    p_MimeMsg.setContent(mmpAlt);		    	
	    }
	    
	    // Set time and date and save it
	    p_MimeMsg.setSentDate(new Date());
	    // Writes the MIME headers derived from the content before the message is sent.
	    p_MimeMsg.saveChanges();
		} catch (Exception excp) {
			res.setRsltByExcp(excp);
		}
		return res;
	}
	
	/**
	 * Send mail to a SMTP host using the delivered parameters.
	 * @param p_Recipient
	 * @param p_RecClear
	 * @param p_CCLst
	 * @param p_Subject
	 * @param p_PlainTxt
	 * @param p_HtmlTxt
	 * @param p_FileName may be empty
	 * @param p_FileData relevant only if p_FileName is not empty.
	 * @param p_FileType adheres MIME type laws. For XML: 'text/plain; charset="UTF-8"'
	 * @param p_Sender
	 * @return
	 */
	public Rslt postMail(String p_Recipient, String p_RecClear,
				String[] p_CCLst, String p_Subject,	String p_PlainTxt, String p_HtmlTxt,	String p_FileName,
				String p_FileData, String p_FileType,	String p_Sender, String p_SendClear) {
		Rslt res=new Rslt(true);
		String[] recipients={p_Recipient};
		String[] recClear={p_RecClear};
		// A "DummyNoMail" recipient, in any case, returns OK without sending and without checking
		// this mailer's status.
		if (p_Recipient.compareToIgnoreCase("DummyNoMail")!=0)
			res=postMail(recipients, recClear, p_CCLst, p_Subject, p_PlainTxt, p_HtmlTxt, p_FileName, p_FileData, p_FileType, p_Sender, p_SendClear);
		return res;
	}
	
	/**
	 * Send mail to SMTP host using the delivered parameters.
	 * @param p_Recipients
	 * @param p_RecsClear
	 * @param p_CCLst
	 * @param p_Subject
	 * @param p_PlainTxt
	 * @param p_HtmlTxt
	 * @param p_FileName may be empty
	 * @param p_FileData relevant only if p_FileName is not empty.
	 * @param p_FileType adheres MIME type laws. For XML: 'text/plain; charset="UTF-8"'
	 * @param p_Sender
	 * @return
	 */
	public Rslt postMail(String[] p_Recipients, String[] p_RecsClear,
			String[] p_CCLst, String p_Subject,	String p_PlainTxt, String p_HtmlTxt,	String p_FileName,
			String p_FileData, String p_FileType,	String p_Sender, String p_SendClear) {
		Rslt res=new Rslt(true);
		boolean hasCC=false; boolean hasCl=false;
		// If the mailer failed to set up, the result is not OK and nothing is sent.
		if (res.checkRslt(this)) {
			try {
				if (!m_noService) {
					int x=p_Recipients.length;
					// Display names are used only when p_RecsClear has the same length as
					// p_Recipients. Otherwise every address is sent without a name.
					if (p_RecsClear != null) {
						if (p_RecsClear.length == x)
							hasCl=true;
					}
					ArrayList<String> rescs=new ArrayList<String>();
					ArrayList<String> rescsCl=new ArrayList<String>();
					for (int i=0; i<x; ++i) {
						String resc=p_Recipients[i];
						// "DummyNoMail" entries are dropped together with their display names, so
						// rescs and rescsCl stay index-aligned.
						if (resc.compareToIgnoreCase("DummyNoMail")!=0) {
							rescs.add(resc);
							if (hasCl) {
								rescsCl.add(p_RecsClear[i]);
							}
						}
					}
					// If every recipient was dropped, nothing is sent and the result stays OK.
					if (rescs.size()>0) {
						if (p_CCLst!=null)
							hasCC=true;
							// x is reused: from here it holds the CC count, which is 0 when
							// p_CCLst is null.
							x=0;
							if (hasCC)
								x=p_CCLst.length;
					  int y=rescs.size();
					  // sendList holds the TO addresses followed by the CC addresses. For example,
					  // 2 recipients and 3 CC give length 5, with the CC at indices 2 to 4. The
					  // SMTP envelope uses this list, not the headers.
					  InternetAddress[] sendList= new InternetAddress[x+y];
					  InternetAddress[] toList= new InternetAddress[y];
					  for (int i=0; i<y; ++i) {
					  	String resc=rescs.get(i);
					  	toList[i]=new InternetAddress(resc);
					  	if (hasCl) {
					  		sendList[i]=new InternetAddress(resc, rescsCl.get(i));
					  	} else {
					  		sendList[i]=new InternetAddress(resc);
					  	}
					  }
					  InternetAddress[] ccList= new InternetAddress[x];
					  for (int i=0; i<x; ++i) {
					  	ccList[i]=new InternetAddress(p_CCLst[i]);
					  	sendList[i+y]=new InternetAddress(p_CCLst[i]);
					  }
				  	MimeMessage mMsg=new MimeMessage(m_Session);
				  	mMsg.setFrom(new InternetAddress(p_Sender, p_SendClear));
				    mMsg.setRecipients(Message.RecipientType.TO,  toList);
				    mMsg.setRecipients(Message.RecipientType.CC,  ccList);
				    mMsg.setSubject(p_Subject);
			    	Rslt aRes = buildMessage(mMsg, p_PlainTxt, p_HtmlTxt, p_FileName, p_FileData, p_FileType);
				    if (res.checkRslt(aRes)) {
				      // One connection per message; the finally block closes it even when sending
				      // throws.
				      m_Transp.connect();
				      try {
				        m_Transp.sendMessage(mMsg, sendList);
				      } finally {
				        m_Transp.close();
				      }
				    }	    	
					}
				} else {
					// With no service configured, the result stays OK and only carries this note.
					res.addRsltAddInfo("DummyNoMail");
				}
			} catch (Exception excp) {
				res.setRsltByExcp(excp);
			}
		}
		if (res.notOK())
			res.addRsltAddInfo("Failed to send mail ' with  Subject '"+p_Subject+"' with  Text '"+p_PlainTxt+"' with  HTMLText '"+p_HtmlTxt+"' with  FileName '"+p_FileName+"' and  Sender '"+p_Sender+"'");
		return res;
	}
}
