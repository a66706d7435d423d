function fill(c,v){var e=document.getElementsByClassName(c);for(var i=0;i<e.length;i++)e[i].textContent=v}
function setCompany(n){fill("company",n)}
function textModify(n){fill("app",n)}
function setVipContent(t){fill("vip",t)}
function setqq(q){fill("qq",q)}
