import java.awt.Color;
import java.awt.Font;

/******************************************************************************/
/***** Class:  NodeAttrib                                                 *****/
/***** Description: Holds the font & color attributes of a node.          *****/
/******************************************************************************/
class NodeAttrib
{
    /**
     * No defaults are set, so all three fields are null until assigned.
     */
    Color   m_fColor;
    Color   m_bColor;
    Font    m_Font;
}
