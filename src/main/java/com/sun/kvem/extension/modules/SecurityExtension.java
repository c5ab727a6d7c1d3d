/*
 * Provides a security preferences pane plus two toolbar utilities. createPropertyEditors builds a
 * domain chooser, and unless Policy reports a single policy, also policy and keystore choosers;
 * createGUI shows whichever it got. When a policy chooser exists, createGUI registers this object
 * so that picking a policy refills the domain list. The sign and meCert utilities each start a
 * tool on its own thread and report failures to construct or start it as warnings.
 */
package com.sun.kvem.extension.modules;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.extension.ExtensionModuleManager;
import com.sun.kvem.preferences.ChoiceProperty;
import com.sun.kvem.preferences.EditableProperty;
import com.sun.kvem.security.Keystore;
import com.sun.kvem.security.MECertToolbar;
import com.sun.kvem.security.Policy;
import com.sun.kvem.security.SEKeyTool;
import com.sun.kvem.util.TableLayout;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 安全扩展类
 */
public class SecurityExtension extends SimpleExtension
	implements ItemListener
{
    private static final Debug debug = Debug.create(SecurityExtension.class);
    /** Each createPropertyEditors call replaces them. */
    private ChoiceProperty comboDomain = null;
    private ChoiceProperty comboPolicy = null;
    private ChoiceProperty comboKeystore = null;

    public SecurityExtension(ExtensionModuleManager m) {
        super(m);
        // The method-name strings "sign" and "meCert" match the public methods below.
        addUtility(ToolkitResources.getString("SECTOOL.SIGN_JAR"),
		   getIcon("SignMidletIcon.png"), "sign",
		   ToolkitResources.getString("SECTOOL.SIGN_JAR_SHORTCUT"));
        addUtility(ToolkitResources.getString("MECERT.BUTTON"),
		   getIcon("ManageCertificatesIcon.png"), "meCert",
		   ToolkitResources.getString("MECERT.TOOL_SHORTCUT"));
    }

    /**
     * @return 返回名称
     */
    public String getName() {
        return "Security Tool Extension";
    }
	
	public String getLabel(){
        return ToolkitResources.getString("SECTOOL.LABEL");
	}

    protected String getBorderTitle() {
        return ToolkitResources.getString("SECTOOL.BORDER_TITLE");
    }

    public int getMnemonic() {
	    return ToolkitResources.getString("SECTOOL.TITLE_SHORTCUT").charAt(0);
    }

    public String getDescription(){
        return ToolkitResources.getString("SECTOOL.RUN");
    }

    protected EditableProperty[] createPropertyEditors(Properties preferences) {

        // Domain names come from the policy currently stored under "security.policy", so the
        // initial list matches the saved policy.
        comboDomain =
               new ChoiceProperty(preferences, "", "security.domain",
		Policy.domainNamesForPolicy(preferences.getProperty("security.policy")));
        // In single-policy mode only the domain chooser is returned, and comboPolicy and
        // comboKeystore keep their earlier values, which are null on the first call.
        if (Policy.isSinglePolicy()) {
            return new EditableProperty[] { comboDomain };
        }
        comboPolicy =
               new ChoiceProperty(preferences, "", "security.policy",
		Policy.getPolicies());
        comboKeystore =
               new ChoiceProperty(preferences, "", "keystore.type",
		Keystore.getKeystoreTypes());
        return new EditableProperty[] { comboDomain, comboPolicy, comboKeystore };
    }

    /**
     * 策略改变时更新域列表
     */
    public void itemStateChanged(ItemEvent e) {
         // Rebuilds the domain choices from the newly selected policy, replacing the entries with
         // that policy's domain names.
         comboDomain.updateItems( Policy.domainNamesForPolicy
                                   (comboPolicy.getValue()));
    }

    protected void createGUI(Container panel,
                  EditableProperty[] propertyEditors) 
    {

       JPanel selPanel = null;
       JLabel  label = null;


       // Laid out as label and chooser pairs in two columns: the policy first when present, then
       // the domain, then the keystore type. An array longer than 2 marks the three-chooser form.
       selPanel = new JPanel(getLayout());
       if (propertyEditors.length > 2) {
           label = new JLabel(ToolkitResources.getString("SECURITY_POLICY"));
           selPanel.add(label);
           selPanel.add(propertyEditors[1].createUI());
       }
       label = new JLabel(ToolkitResources.getString("SECURITY_DOMAIN"));
       selPanel.add(label);
       selPanel.add(propertyEditors[0].createUI());

       if (propertyEditors.length > 2) {
           label = new JLabel(ToolkitResources.getString("CHOOSE_KEYSOTRE"));
           selPanel.add(label);
           selPanel.add(propertyEditors[2].createUI());
       }


       panel.add( selPanel, BorderLayout.NORTH);

       // comboPolicy is non-null only if some call built a policy chooser; only then do policy
       // changes drive itemStateChanged.
       if (comboPolicy != null) {
           comboPolicy.addItemListener(this);
       }
    }

    /**
     * Returns a two-column label and editor layout, created fresh on each call.
     */
    private LayoutManager getLayout() {
        TableLayout  layout = new TableLayout(2);
        layout.setColumnWidth(0, 0);
        layout.setColumnAlignment(0, 2);
        layout.setColumnWidth(1, 1);
        layout.setInsets(new Insets(0, 2, 5, 2));
        return layout;
    }


    /**
     * 运行签名工具
     */
    public void sign(){

        debug.println(3, "Running the SE key tool");
        SEKeyTool sekeytool = null;

        try {
        	// Construction and Thread.start happen here; failures inside the tool's own run method
        	// occur on the new thread and are not caught by these handlers.
        	sekeytool = new SEKeyTool();
        	(new Thread(sekeytool)).start();
                
        }catch (Exception ex) {
                debug.exception(1, ex);
        	Debug.warning(ex.toString());
        } catch (Error ee) {
                debug.exception(1, ee);
        	Debug.warning(ee.toString());
        }
    }

    /**
     * 管理证书 
     */
    public void meCert(){
      debug.println(3, "Running the Security Tool");
      MECertToolbar metool ;
      try {
	// Follows the same pattern as sign: failures building or starting the tool are logged at level
	// 1 and shown as a warning, while the tool itself runs on its own thread.
	metool = new MECertToolbar();
	(new Thread(metool)).start();
      }catch (Exception ex) {
            debug.exception(1, ex); 
            Debug.warning(ex.toString());
      } catch (Error ee) {
            debug.exception(1, ee); 
            Debug.warning(ee.toString());
      }
    }
}
